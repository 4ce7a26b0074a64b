/*
 * Builds the home report screen: a clipped background image, a two-tab strip and a ViewPager2 with
 * swiping turned off, so pages change only through tab taps or code. TabLayoutMediator builds each
 * tab as a custom TextView, and the tab-selected listener restyles that view, so selection shows
 * through text size and colour. Two activity-scoped view models drive the rest. Sleep records from
 * HomeSleepTrendsViewModel can raise a one-time warning for records over 24 hours, and a true
 * value on HomeViewModel.specialFlow restores the report and returns to the first tab. initViews
 * ends by asking HomeViewModel for the VIP expiry timestamp.
 */
package com.dortemex.squirrelsleep.home.ui.report

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.base.common.DialogOneMessageOneButtonFragment
import com.dortemex.squirrelsleep.base.view.ClippedBitmapDrawable
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.MMKVIntDelegate
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.adapter.SleepReportFragmentAdapter
import com.dortemex.squirrelsleep.home.databinding.FragmentHomeReportBinding
import com.dortemex.squirrelsleep.home.viewmodel.HomeSleepTrendsViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseFragment::class)
class HomeReportFragment : Hilt_HomeReportFragment<FragmentHomeReportBinding>() {

    /**
     * activityViewModels ties both view models to the host activity. Any other fragment in the
     * same activity that asks for these classes gets the same instances and sees the same flows.
     */
    private val homeViewModel by activityViewModels<HomeViewModel>()
    private val sleepTrendsViewModel by activityViewModels<HomeSleepTrendsViewModel>()

    /**
     * Lazy because getString needs the fragment attached, and the first read happens inside the
     * mediator callback. Index 0 is the overview tab and 1 the summary tab, so the pager adapter
     * must not report more than two pages or the lookup throws.
     */
    private val tabTexts by lazy {
        arrayOf(
            getString(R.string.home_report_tab_overview),
            getString(R.string.home_report_tab_summary)
        )
    }

    companion object {
        /**
         * Returns a fragment with an empty arguments bundle; this class reads nothing from it.
         */
        fun newInstance(): HomeReportFragment {
            val args = Bundle()
            val fragment = HomeReportFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getPageName(): String = "HomePlaceHolderFragment"

    override fun initViews() {
        // Every view step below is skipped when binding is null, but loadData after this block
        // still runs.
        binding?.run {
            // The background bitmap is decoded from resources on each initViews call and wrapped
            // in ClippedBitmapDrawable with a Rect and a width argument before it goes into
            // bgClipSky.
            bgClipSky.setImageDrawable(
                ClippedBitmapDrawable(
                    BitmapFactory.decodeResource(
                        resources, R.drawable.background
                    ),
                    Rect(
                        0,
                        428 + 51,
                        375,
                        572 + 63
                    ),
                    375
                )
            )

            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                // onTabSelected and onTabUnselected keep the custom TextView in step. the first switches it to 18f.dp and white; the
                // second restores the 16f.dp and #B5C2E3 given when the tab view is built below.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    (tab?.customView as? TextView)?.apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, 18f.dp)
                        setTextColor(Color.WHITE)
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    (tab?.customView as? TextView)?.apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f.dp)
                        setTextColor(Color.parseColor("#B5C2E3"))
                    }
                }
            })

            // The adapter gets childFragmentManager and this fragment's lifecycle, so the page
            // fragments are children of this fragment.
            vpContainer.setAdapter(
                SleepReportFragmentAdapter(childFragmentManager, lifecycle)
            )
            // 禁止vp2左右滚动
            vpContainer.isUserInputEnabled = false

            // autoRefresh is true, so the tabs are rebuilt when the adapter's data changes, and
            // smoothScroll is false, so selecting a tab jumps straight to its page. Each tab gets
            // a new TextView in the unselected style, and the listener above restyles it on
            // selection.
            TabLayoutMediator(tabLayout, vpContainer, true, false) { tap, position ->
                tap.view.isLongClickable = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tap.view.tooltipText = ""
                }
                tap.setCustomView(
                    TextView(requireContext()).apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f.dp)
                        text = tabTexts[position]
                        setTextColor(Color.parseColor("#B5C2E3"))
                        maxLines = 1
                        gravity = Gravity.CENTER
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                        )
                    }
                )
            }.attach()


            // For each emitted record, the warning shows when the record spans more than
            // 86,400,000 ms (24 h) and its start in whole seconds is later than the last start
            // already warned about. The start is stored before the dialog shows, so each record
            // warns once. Example: a record starting at 5,000,000 ms and lasting 90,000,000 ms
            // gives start 5000. If recentOver24Report holds 4000, the dialog shows and 5000 is
            // stored, so a re-emission of the same record is ignored.
            observeFlow(sleepTrendsViewModel.sleepInfoFlow) {
                it?.run {
                    if (endTimeMillis - startTimeMillis > 24 * 3600 * 1000
                        && ((startTimeMillis / 1000).toInt() > recentOver24Report)
                    ) {
                        recentOver24Report = (this.startTimeMillis / 1000).toInt()
                        with(FragmentExt) {
                            FragmentExt.showDialogFragment(DialogOneMessageOneButtonFragment.newInstance(
                                "您的睡眠时长已超过24小时，超过常规睡眠时长较多时可能导致报告不准确，结果仅供参考。" +
                                        "请起床时操作结束睡眠，并注意睡眠规律性。",
                                "我知道了"
                            ), childFragmentManager, "over24")
                        }
                    }
                }
            }

            // 告知还原
            observeFlow(homeViewModel.specialFlow) {
                // Only a true value acts: the trend view model restores its report, then the first
                // tab is selected. runCatching discards any exception, so if restoreReport throws,
                // the tab is left as it was.
                if (it) {
                    runCatching {
                        sleepTrendsViewModel.restoreReport()
                        tabLayout.selectTab(tabLayout.getTabAt(0))
                    }

                }
            }
        }
        loadData()
    }

    /**
     * Start of the last record that raised the over-24-hour warning, in seconds. It is read and
     * written through MMKVIntDelegate under the key recentOver24Report.
     */
    private var recentOver24Report by MMKVIntDelegate("recentOver24Report")


    /**
     * Asks HomeViewModel to fetch the VIP expiry timestamp again, passing true.
     */
    private fun loadData() {
        homeViewModel.retryGetVipExpiredTimeStamp(true)
    }
}
