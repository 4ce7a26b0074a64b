/*
 * Shows the daily sleep report as tabbed pages from DailyReportFragmentAdapter, with a date
 * header, previous and next arrows, and a calendar dialog. Both view models come from the
 * activity, so the selected report is shared with any other screen that uses the same activity's
 * HomeSleepTrendsViewModel. The arrows only ask the trends view model to move; the header text and
 * visibility change only when sleepInfoFlow emits. A null emission shows an example layout with
 * the date controls hidden, and a non-null one does the reverse. Each true value from specialFlow
 * selects the first tab.
 */
package com.dortemex.squirrelsleep.home.ui.report

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.TimeUtils
import com.dortemex.squirrelsleep.core.ext.toWeekDay
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.adapter.DailyReportFragmentAdapter
import com.dortemex.squirrelsleep.home.databinding.FragmentSleepDailyReportBinding
import com.dortemex.squirrelsleep.home.viewmodel.HomeSleepTrendsViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseFragment::class)
class DailyReportFragment : Hilt_DailyReportFragment<FragmentSleepDailyReportBinding>() {

    override fun getPageName(): String = "DailyReportFragment"

    private val homeViewModel: HomeViewModel by activityViewModels()

    private val sleepTrendsViewModel: HomeSleepTrendsViewModel by activityViewModels()

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        // Without a binding nothing is wired or observed.
        val bd = binding ?: return

        val fragmentAdapter = DailyReportFragmentAdapter(this)
        bd.vpContainer.adapter = fragmentAdapter
        // The two true flags make the mediator rebuild tabs when the adapter changes and
        // smooth-scroll the pager on tab clicks; configureTab labels each tab.
        TabLayoutMediator(
            bd.tabLayout,
            bd.vpContainer,
            true,
            true
        ) { tab, position ->
            configureTab(fragmentAdapter, tab, position)
        }.attach()

        observeFlow(homeViewModel.specialFlow) {
            if (it) {
                // Any exception thrown while selecting the first tab is discarded rather than
                // propagated.
                runCatching {
                    bd.tabLayout.selectTab(bd.tabLayout.getTabAt(0))
                }
            }
        }
        bd.vCalendarPrev.setDelayClickListener {
            sleepTrendsViewModel.prevReport()
        }
        bd.vCalendarNext.setDelayClickListener {
            sleepTrendsViewModel.nextReport()
        }
        bd.tvCalendar.setDelayClickListener {
            with(FragmentExt) {
                FragmentExt.showDialogFragment(DialogCalendarFragment
                    .newInstance(), childFragmentManager, "calendar")
            }
        }
        observeFlow(sleepTrendsViewModel.sleepInfoFlow) {
            if (it != null) {
                listOf(
                    bd.calendar,
                    bd.tvCalendar,
                    bd.vCalendarNext,
                    bd.vCalendarPrev,
                    bd.tabLayout,
                    bd.vpContainer
                ).forEach { it.visibility = View.VISIBLE }
                listOf<TextView>(
                    bd.tvExample
                ).forEach { it.visibility = View.GONE }

                // The report day starts six hours before the recorded start time
                val startTimeMillis = (it.startTimeMillis - 6 * 3_600_000)
                // Example: a night that starts at 03:00 becomes 21:00 of the previous day, so the
                // header shows the previous day's date and weekday.
                bd.tvCalendar.text =
                    "${
                        TimeUtils.format(
                            startTimeMillis,
                            "yyyy - MM - dd"
                        )
                    }${startTimeMillis.toWeekDay()}"
            }
            // The tabs and pager stay visible in this branch too; only the date controls give way
            // to the example text.
            if (it == null) {
                listOf(
                    bd.calendar,
                    bd.tvCalendar,
                    bd.vCalendarNext,
                    bd.vCalendarPrev
                ).forEach { it.visibility = View.GONE }
                listOf<View>(
                    bd.tvExample,
                    bd.tabLayout,
                    bd.vpContainer
                ).forEach { it.visibility = View.VISIBLE }
            }
        }

    }

    private fun configureTab(
        fragmentAdapter: DailyReportFragmentAdapter,
        tab: TabLayout.Tab,
        position: Int
    ) {
        // position indexes tabTexts directly, so the adapter needs a label for each page.
        tab.text = fragmentAdapter.tabTexts[position]
        // With long-click off, and the tooltip cleared on API 26+ where tooltipText exists,
        // holding a tab shows no popup.
        tab.view.isLongClickable = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tab.view.tooltipText = ""
        }
    }

    companion object {
        /**
         * The arguments Bundle is empty, and nothing in this class reads from it.
         */
        fun newInstance() = DailyReportFragment().apply {
            arguments = Bundle()
        }
    }
}
