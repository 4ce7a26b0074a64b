/*
 * Shows one audio page's child groups as tabs above a ViewPager, with one custom TextView tab per
 * adapter page. The tab view model is seeded from the activity-scoped home view model's cached
 * group, and its state flow feeds the adapter. A TabLayoutMediator rebuilds the tabs from the
 * adapter titles. The home view model's timestampLive names a child group, whose tab is selected
 * once a tab with that title exists. onPageShow asks the tab view model to load by page id.
 */
package com.dortemex.squirrelsleep.home.ui.fallasleep

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.adapter.TabHelpAsleepAdapter
import com.dortemex.squirrelsleep.home.databinding.FragmentTabHelpAsleepBinding
import com.dortemex.squirrelsleep.home.model.GetAudioEffectResponse
import com.dortemex.squirrelsleep.home.viewmodel.HomeHelpAsleepTabViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseFragment::class)
class TabHelpAsleepFragment : Hilt_TabHelpAsleepFragment<FragmentTabHelpAsleepBinding>() {
    private val tabViewModel by viewModels<HomeHelpAsleepTabViewModel>()
    private val homeViewModel by activityViewModels<HomeViewModel>()

    companion object {
        // The page id travels in the arguments bundle so a recreated fragment can still read it
        // back through getAudioPageId.
        fun newInstance(audioPageId: Long): TabHelpAsleepFragment {
            return TabHelpAsleepFragment().also {
                it.arguments = Bundle().apply {
                    putLong("AUDIO_PAGE_DATA", audioPageId)
                }
            }
        }
    }

    /**
     * Returns -1 when the arguments are missing (requireArguments throws, and runCatching absorbs
     * it) or the key is absent; onPageShow treats -1 as "no page".
     */
    private fun getAudioPageId(): Long {
        return runCatching {
            requireArguments().getLong("AUDIO_PAGE_DATA", -1)
        }.getOrDefault(-1)
    }

    override fun initViews() {
        // Seeding happens only when the cached group has at least one child group; otherwise the
        // tabs wait for the state flow.
        homeViewModel.findChildGroup(getAudioPageId())?.takeIf { it.childGroupList.isNotEmpty() }?.let {
            tabViewModel.setInitialData(
                GetAudioEffectResponse(
                    audioType = it.audioType,
                    childGroupList = it.childGroupList,
                    groupId = it.audioGroupId,
                    groupName = it.groupName,
                )
            )
        }

        // If the binding is null, no listener, adapter or observer is set up at all.
        binding?.let { bindingSafe ->
            bindingSafe.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    val tv: TextView? = tab?.customView as? TextView
                    tv?.apply {
                        setTextColor(Color.WHITE)
                        setBackgroundResource(R.drawable.h1)
                    }
                }

                // This restores the same colour and no background that new tabs get in the
                // mediator, so tabs toggle between exactly two looks.
                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    val tv: TextView? = tab?.customView as? TextView
                    tv?.apply {
                        setTextColor(Color.parseColor("#B5C2E3"))
                        background = null
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            })
            val adapter = TabHelpAsleepAdapter(this)
            bindingSafe.vpContainer.apply {
                setAdapter(adapter)
            }
            // With autoRefresh true, the mediator recreates the tabs whenever the adapter's data
            // changes, so each setDataList call builds fresh custom views.
            TabLayoutMediator(
                bindingSafe.tabLayout,
                bindingSafe.vpContainer,
                // autoRefresh
                true,
                // smoothScroll
                false
            ) { tab, position ->
                tab.view.apply {
                    // Turning off long click and blanking the tooltip, which is only available on
                    // API 26 and above, keeps a long press from showing anything.
                    isLongClickable = false
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        tooltipText = ""
                    }
                }
                tab.customView = TextView(requireContext()).apply {
                    // Converting 14dp to pixels and setting it as px makes the size follow screen
                    // density but not the user's font scale.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp.toFloat())
                    text = adapter.getTabTitle(position)
                    setPadding(8.dp, 3.dp, 8.dp, 3.dp)
                    setTextColor(Color.parseColor("#B5C2E3"))
                    maxLines = 1
                    gravity = Gravity.CENTER
                    includeFontPadding = false
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }.attach()
            // 更多 on the home page names a group: this page opens on the tab of the group on its
            // way, once the tabs are there.
            var wanted: String? = null
            // Clearing wanted on a match stops later data updates from jumping back, and post
            // defers the page change until after the current pass.
            val selectWanted = {
                (0 until adapter.itemCount).firstOrNull { adapter.getTabTitle(it) == wanted }?.let { position ->
                    wanted = null
                    bindingSafe.vpContainer.post { bindingSafe.vpContainer.setCurrentItem(position, false) }
                }
            }
            // If the tabs are not loaded yet, there is no match, so wanted stays set for the
            // state-flow observer to retry.
            observeLiveData(homeViewModel.timestampLive) { code ->
                wanted = homeViewModel.findChildGroup(getAudioPageId())?.findChildAudioGroup(code)?.groupName
                selectWanted()
            }
            observeFlow(tabViewModel.readOnlyStateFlow) {
                it?.let {
                    adapter.setDataList(it)
                    // For example, if the timestamp arrives before the data, the first search
                    // finds nothing; when the list arrives, this call finds the title and selects
                    // it.
                    selectWanted()
                }
            }
        }
    }

    override fun onPageShow() {
        super.onPageShow()
        // Skips loading when the id is the -1 sentinel from getAudioPageId.
        if (getAudioPageId() != -1L) {
            tabViewModel.onGroupIdSelected(getAudioPageId())
        }
    }

    /**
     * Returns a fixed name for this page, independent of the page id.
     */
    override fun getPageName(): String = "TabHelpAsleepFragment"

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
