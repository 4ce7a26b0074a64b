/*
 * Supplies the pages of the daily report pager. Each entry pairs a tab title, read from string
 * resources when the adapter is built, with a factory for its fragment. tabTexts keeps the same
 * order as the positions used by createFragment, so the tab at index i labels the fragment at
 * index i.
 */
package com.dortemex.squirrelsleep.home.adapter

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.ui.report.SleepAnalysisFragment
import com.dortemex.squirrelsleep.home.ui.report.SleepSoundFragment

class DailyReportFragmentAdapter(
    fragment: Fragment,
) : FragmentStateAdapter(fragment) {

    // 使用List<Pair>保持Fragment和标题的顺序对应
    private val fragmentPairs: List<Pair<String, () -> BaseFragment<out ViewBinding>>> = listOf(
        fragment.getString(R.string.daily_report_tab_analysis) to { SleepAnalysisFragment.newInstance() },
        fragment.getString(R.string.daily_report_tab_sound) to { SleepSoundFragment.newInstance() },
    )

    // 按顺序取出的标题列表
    val tabTexts: List<String> by lazy { fragmentPairs.map { it.first } }

    /**
     * A fresh fragment is built from its factory on every request.
     */
    override fun createFragment(position: Int): Fragment {
        // 直接通过位置获取Fragment
        return fragmentPairs[position].second()
    }

    /**
     * Equals the number of pairs, so with the two entries above the pager has positions 0 and 1.
     */
    override fun getItemCount(): Int {
        return fragmentPairs.size
    }

}
