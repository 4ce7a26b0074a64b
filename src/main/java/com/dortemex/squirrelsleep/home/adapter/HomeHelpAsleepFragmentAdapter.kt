/*
 * Feeds a pager with one TabHelpAsleepFragment for each audio group. setDataList replaces the list
 * of triples and triggers a refresh. Each page uses its group id as its stable id, so getItemId
 * and containsItem let FragmentStateAdapter keep or drop fragments by group rather than by
 * position when the list changes.
 */
package com.dortemex.squirrelsleep.home.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.home.model.GetAudioEffectResponse
import com.dortemex.squirrelsleep.home.ui.fallasleep.TabHelpAsleepFragment

class HomeHelpAsleepFragmentAdapter(
    supportFragmentManager : FragmentManager,
    lifecycle : Lifecycle
) : FragmentStateAdapter(
    supportFragmentManager, lifecycle) {

    /**
     * Each entry holds the group name, group id, and the factory of its fragment.
     */
    val dataList: MutableList<Triple<String, Long, () -> BaseFragment<*>>>  = mutableListOf()
    fun getGroupName(position : Int) : String = dataList[position].first

    /*分类id*/
    fun getGroupId(position : Int) : Long = dataList[position].second

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun createFragment(position: Int): Fragment {
        // A fresh fragment each time, as the pager may ask again for a page it removed.
        return dataList[position].third()
    }

    /**
     * Group ids must be unique within the list, because two pages with the same id could not be
     * told apart.
     */
    override fun getItemId(position: Int): Long = dataList[position].second

    override fun containsItem(itemId: Long): Boolean = dataList.any { it.second == itemId }

    /*根据id 查找position*/
    fun findPositionByGroupId(groupId : Long) : Int = runCatching {
        // With groups whose ids are 5 and 9, id 9 gives position 1, and an unknown id such as 7
        // gives -1.
        dataList.indexOfFirst {
            it.second == groupId
        }
    }.getOrElse { -1 }

    /*分类数据*/
    fun setDataList(list : GetAudioEffectResponse){
        // Each factory captures the id of its own group, so every call builds a new fragment for
        // that group.
        val groups = list.childGroupList.map { item->
            Triple(item.groupName, item.audioGroupId, {
                TabHelpAsleepFragment.newInstance(audioPageId = item.audioGroupId)
            })
        }
        dataList.clear()
        dataList.addAll(groups)
        notifyDataSetChanged()
    }

}
