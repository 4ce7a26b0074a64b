/*
 * Supplies the two pages of the sleep report pager, the daily report and the trends page, for a
 * ViewPager2. Each fragment is created on first request and then reused, and the page count comes
 * from the list size.
 */
package com.dortemex.squirrelsleep.home.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.home.ui.report.DailyReportFragment
import com.dortemex.squirrelsleep.home.ui.report.SleepTrendsFragment

class SleepReportFragmentAdapter(
    supportFragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(supportFragmentManager, lifecycle) {

    /**
     * Lazy wrappers delay creating each fragment until the pager first asks for its position.
     */
    private val fragments: List<Lazy<BaseFragment<out ViewBinding>>> = listOf(
        lazy { DailyReportFragment.newInstance() },
        lazy { SleepTrendsFragment.newInstance() }
    )

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        // A position outside 0..1 throws, because the list only holds two entries.
        return fragments[position].value
    }
}
