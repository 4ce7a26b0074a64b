package com.dortemex.squirrelsleep.home.adapter

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.home.model.GetAudioEffectResponse
import com.dortemex.squirrelsleep.home.ui.fallasleep.HelpAsleepMusicFragment
import com.dortemex.squirrelsleep.home.ui.fallasleep.SoundEffectFragment

/**
 * Tab pages for the fall-asleep audio groups; the first tab shows all groups.
 */
class TabHelpAsleepAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * Each tab holds its title, its group id and a lazily built page, so no fragment is created
     * until the pager first asks for that position.
     */
    private val tabEntries: MutableList<Triple<String, Long, Lazy<BaseFragment<*>>>> = mutableListOf()

    override fun createFragment(position: Int): Fragment {
        return tabEntries[position].third.value
    }

    // Pages are known by their group, so a new group list does not keep another group's page.
    override fun getItemId(position: Int): Long = tabEntries[position].second

    override fun containsItem(itemId: Long): Boolean = tabEntries.any { it.second == itemId }

    override fun getItemCount(): Int {
        return tabEntries.size
    }

    fun getTabTitle(position: Int): String {
        return tabEntries[position].first
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setDataList(tabs: GetAudioEffectResponse) {
        // Group tabs follow ascending order; an empty childGroupList leaves only the all tab.
        val newTabList = tabs.childGroupList
            .sortedBy { it.order }.map {
                Triple(it.groupName, it.audioGroupId, lazy {
                    // audioType 1 opens music pages and 2 opens sound-effect pages; any other
                    // value throws, but only when that tab's page is first created.
                    when (tabs.audioType) {
                        1 -> {
                            HelpAsleepMusicFragment.newInstance(it.audioGroupId)
                        }
                        2 -> {
                            SoundEffectFragment.newInstance(it.audioGroupId)
                        }
                        else -> {
                            throw IllegalArgumentException("audioPageData filter by AudioType error: audioType = ${tabs.audioType}")
                        }
                    }
                })
            }
        tabEntries.clear()
        // The all tab is always position 0 and uses the parent groupId; unknown types fall back to
        // the music page instead of throwing.
        tabEntries.add(Triple("全部", tabs.groupId, lazy {
            when (tabs.audioType) {
                1 -> {
                    HelpAsleepMusicFragment.newInstance(tabs.groupId, true)
                }
                2 -> {
                    SoundEffectFragment.newInstance(tabs.groupId)
                }
                else -> {
                    HelpAsleepMusicFragment.newInstance(tabs.groupId, true)
                }
            }
        }))
        tabEntries.addAll(newTabList)
        // Every tab is replaced, so the whole pager is refreshed.
        notifyDataSetChanged()
    }
}
