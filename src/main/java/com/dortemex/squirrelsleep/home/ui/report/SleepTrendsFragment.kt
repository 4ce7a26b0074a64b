package com.dortemex.squirrelsleep.home.ui.report

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.TimeUtils
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.core.ext.getDay
import com.dortemex.squirrelsleep.core.ext.toIndex
import com.dortemex.squirrelsleep.core.ext.getMonth
import com.dortemex.squirrelsleep.core.ext.toWeekDay
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.adapter.SleepTrendsAdapter
import com.dortemex.squirrelsleep.home.adapter.SleepTrendsItem
import com.dortemex.squirrelsleep.home.adapter.SleepTrendsItemDesc
import com.dortemex.squirrelsleep.home.databinding.FragmentSleepTrendsBinding
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment
import com.dortemex.squirrelsleep.home.viewmodel.HomeSleepTrendsViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.google.android.material.tabs.TabLayout
import com.sz.sleep.api.entity.SleepStatusEnum
import dagger.hilt.android.AndroidEntryPoint
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Shows sleep-history trend charts for a selectable range of days. Picking a tab asks the shared
 * trends view model for history, and the history LiveData is turned into one value list per
 * metric. Those lists are paired with day indexes and passed to the adapter as chart sections. VIP
 * status and the shared sleep info decide whether the page-level and per-chart membership masks
 * are shown.
 */
@AndroidEntryPoint(BaseFragment::class)
class SleepTrendsFragment : Hilt_SleepTrendsFragment<FragmentSleepTrendsBinding>() {

    /**
     * The tab position is used directly as an index into this array, and tabTexts is mapped from
     * it, so tab order and range order always match: 0 → 7, 1 → 30, 2 → 180 days.
     */
    val timeRangeDays = arrayOf(7, 30, 180)
    val sleepTrendsViewModel: HomeSleepTrendsViewModel by activityViewModels()
    val homeViewModel: HomeViewModel by activityViewModels()

    /**
     * This is lazy because getString needs the fragment to be attached; it is first read in
     * initViews. Each day count fills the time_dimensions resource format.
     */
    val tabTexts: List<String> by lazy {
        timeRangeDays.map {
            String.format(
                getString(R.string.time_dimensions),
                it
            )
        }
    }

    override fun getPageName() = "SleepTrendsFragment"

    companion object {
        fun newInstance(): SleepTrendsFragment {
            return SleepTrendsFragment().apply {
                // The fragment takes no arguments, but it always gets an empty Bundle.
                arguments = Bundle()
            }
        }
    }

    /**
     * A tap on a chart's mask opens the membership dialog in the child fragment manager under the
     * tag "membershipCenter".
     */
    private val adapter = SleepTrendsAdapter().apply {
        setOnMaskClickListener {
            FragmentExt.showDialogFragment(
                DialogMembershipCenterFragment.newInstance(3),
                childFragmentManager, "membershipCenter"
            )
        }
    }
    /**
     * Turns a day index into epoch milliseconds. The 1000L makes the product a Long, so a day
     * index such as 19000 gives 1,641,600,000,000 without Int overflow. The label is the month and
     * day, then a newline and the weekday.
     */
    private val dataStringFormatter: (Int) -> String = {
        val date = it * 1000L * 3600 * 24
        "${getMonth(date)}月${getDay(date)}日\n${date.toWeekDay()}"
    }

    /**
     * Takes seconds, converts them to milliseconds and formats them as HH:mm. This is used for
     * bedtime and wake-time values, which are seconds within a day plus 86400.
     */
    private fun formatClock(value: Int): String {
        return TimeUtils.format(value * 1000L, "HH:mm")
    }

    override fun initViews() {
        binding?.let { binding ->
            binding.tabLayout.addOnTabSelectedListener(object :
                TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // A null tab is ignored.
                    tab ?: return
                    // Loads history for the selected range. The result comes back through
                    // historyLiveData, which rebuilds the charts.
                    sleepTrendsViewModel.getAllHistorySleepRecords(timeRangeDays[tab.position])
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            })
            // Tabs are added after the listener is registered, and TabLayout selects the first tab
            // it receives. That selection fires onTabSelected and triggers the initial 7-day load.
            tabTexts.forEach {
                binding.tabLayout.addTab(
                    binding.tabLayout.newTab().apply {
                        text = it
                        // Long-click is turned off, and on API 26+ the tooltip text is set to
                        // empty, so no tooltip pops up over a tab.
                        view.isLongClickable = false
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            view.tooltipText = ""
                        }
                    }
                )
            }
            binding.rvContent.layoutManager = LinearLayoutManager(requireContext())
            binding.rvContent.adapter = adapter
            // A refresh signal returns to the first range. If tab 0 is already selected, only
            // onTabReselected runs, and it does nothing, so no reload happens in that case.
            observeFlow(homeViewModel.specialFlow) { refresh ->
                if (refresh) {
                    binding.tabLayout.selectTab(binding.tabLayout.getTabAt(0))
                    // Any exception from scrolling is swallowed.
                    runCatching {
                        binding.rvContent.scrollToPosition(0)
                    }
                }
            }

            // Re-evaluates the masks whenever VIP status changes. The user counts as VIP when they
            // have VIP or when no sleep info has been loaded yet.
            observeFlow(homeViewModel.vipExpiredTimeStampFlow) {
                updateMask(
                    it.hasVip() || sleepTrendsViewModel.sleepInfoFlow.value == null,
                    it.expireTimeStamp > 0 && it.expireTimeStamp < it.currentTimeStamp,
                )
            }

            // The first value of the pair is the requested range in days; the second value is the
            // history.
            observeLiveData(sleepTrendsViewModel.historyLiveData) {
                // With no own records, the example label is shown and the page mask is hidden.
                if (it.second.records.isEmpty()) {
                    binding.tvExample.visibility = View.VISIBLE
                    binding.gMask.visibility = View.GONE
                } else {
                    binding.tvExample.visibility = View.GONE
                }
                // Without own records the sample history is shown instead
                val list = if (it.second.records.isEmpty()) {
                    sleepTrendsViewModel.loadSampleHistory()
                } else it.second
                // An empty list returns early and leaves the previously shown charts in place.
                if (list.count <= 0) return@observeLiveData
                val rangeDay = it.first
                // These are parallel lists. Each record adds exactly one value to every list, in
                // record order, so the zip with dates below stays aligned.
                val dates = arrayListOf<Int>()
                val sleepOnAvg = arrayListOf<Int>()
                val sleepOffAvg = arrayListOf<Int>()
                val sleepEfficiency = arrayListOf<Int>()
                val sleepDuration = arrayListOf<Int>()
                val deepSleepDuration = arrayListOf<Int>()
                val firstTimeToWake = arrayListOf<Int>()
                val dayTimesToWake = arrayListOf<Int>()
                val snoreDuration = arrayListOf<Int>()
                val snoreIntensity = arrayListOf<Int>()
                val snoreFrequency = arrayListOf<Int>()

                list.records.forEach { record ->
                    val report = sleepTrendsViewModel.toSleepReport(record.sleepAllInfo)
                    // Epoch seconds modulo 86400 give the seconds since midnight UTC. For example,
                    // 1,700,000,000 s gives 80,000, and adding 86400 gives 166,400.
                    val sleepTimeStamp = record.sleepAllInfo.startTimeMillis / 1000
                    sleepOnAvg.add(((sleepTimeStamp % 86400) + 86400).toInt())
                    val endTimeStamp = record.endTimeMillis / 1000
                    // The wake time is taken from the record's end time, not from sleepAllInfo.
                    sleepOffAvg.add(((endTimeStamp % 86400) + 86400).toInt())
                    sleepEfficiency.add(record.sleepAllInfo.sleepEfficiency)
                    // This is the time in bed in seconds; 8 hours gives 28800.
                    sleepDuration.add(((record.endTimeMillis - record.startTimeMillis) / 1000).toInt())
                    // Adds up the minutes field of every DEEP segment in the converted report.
                    val deepDurationSeconds = report.sleepList.filter {
                        it.value == SleepStatusEnum.DEEP.value
                    }.map { it.minutes }.sum()
                    deepSleepDuration.add(deepDurationSeconds)
                    firstTimeToWake.add(
                        runCatching {
                            // first throws when there is no WAKE segment, and runCatching then
                            // records 0. Otherwise the value is the WAKE segment's timestamp minus
                            // the start time in seconds.
                            val toWakeTimestamp = record.sleepAllInfo.sleepList.first {
                                it.value == SleepStatusEnum.WAKE.value
                            }.timeStamp
                            (toWakeTimestamp - record.startTimeMillis / 1000).toInt()
                        }.getOrElse { 0 }
                    )
                    dayTimesToWake.add(
                        runCatching {
                            // With no WAKE segments, average() returns NaN and roundToInt throws,
                            // so the value falls back to 0.
                            record.sleepAllInfo.sleepList.filter {
                                it.value == SleepStatusEnum.WAKE.value
                            }.map { it.minutes }.average().roundToInt()
                        }.getOrElse { 0 }
                    )
                    snoreDuration.add(
                        runCatching {
                            // A null snore list makes !! throw, which gives 0. The absolute time
                            // lengths are added up, and the sum is divided by 1000.
                            record.sleepAllInfo.snoreAudioList!!.map {
                                abs(it.timeLength)
                            }.sum().toInt() / 1000
                        }.getOrElse { 0 }
                    )
                    snoreIntensity.add(
                        runCatching {
                            // A null list gives 0 through the elvis operator. An empty list
                            // averages to NaN, roundToInt throws, and getOrElse gives 0.
                            record.sleepAllInfo.snoreAudioList?.map { it.decibel }?.average()?.roundToInt()
                                ?: 0
                        }.getOrElse { 0 }
                    )
                    // This is apnea events per whole hour in bed, using integer division: 14
                    // events over 7.5 h gives 14 / 7 = 2. Under one hour the divisor is 0, the
                    // division throws ArithmeticException, and the value becomes 0.
                    snoreFrequency.add(
                        runCatching {
                            (record.sleepAllInfo.apneaAudioList?.size ?: 0) / ((record.endTimeMillis - record.startTimeMillis) / 1000 / 3600).toInt()
                        }.getOrElse { 0 }
                    )
                    // Six hours are subtracted from the start time before it is converted to a day
                    // index. This index is the x value shared by every chart.
                    dates.add((record.startTimeMillis - HomeSleepTrendsViewModel.SIX_HOURS_MILLIS).toIndex())
                }
                // Sample data forces the chart masks on, whatever the VIP state.
                adapter.setMaskForced(it.second.records.isEmpty())

                // it / 360 is tenths of an hour, truncated. For example, 27000 s gives 75, which
                // prints as "7.5h", and 28800 s gives 80, which prints as "8h" because a zero
                // tenth is dropped.
                val formatHour = { it: Int -> "${(it / 360) / 10}${if (((it / 360)) % 10 == 0) "" else ".${(it / 360) % 10}"}h" }
                // Uses the same tenths-of-an-hour formula as formatHour.
                val formatSnoreHour = { it: Int -> "${(it / 360) / 10}${if (((it / 360)) % 10 == 0) "" else ".${(it / 360) % 10}"}h" }
                // Hours and minutes appear only when they are non-zero, and seconds appear only
                // under one hour. So 3725 gives "1h2min", 125 gives "2min5s", 3600 gives "1h" and
                // 0 gives "0s".
                val formatSecond = { it: Int ->
                    buildString {
                        if (it / 3600 > 0) {
                            append("${it / 3600}h")
                        }
                        if (it / 60 % 60 > 0) {
                            append("${it / 60 % 60}min")
                        }
                        if (it < 3600) {
                            append("${it % 60}s")
                        }
                    }
                }
                val formatDecibel = { it: Int -> "${it}dB" }
                val formatSnoreFrequency = { it: Int -> "${it}次/h" }
                // Builds three sections. Each chart zips the shared dates with one metric list and
                // sets its own axis formatters and range hints. The titles contain %1$s as the
                // slot for the summary value.
                adapter.setItems(
                    listOf(
                        SleepTrendsItem(
                            str = "规律性分析",
                            listOf(
                                SleepTrendsItemDesc(
                                    str = "就寝",
                                    listData = dates.zip(sleepOnAvg),
                                    xAxisGenerator = dataStringFormatter,
                                    yAxisGenerator = this::formatClock,
                                    hopeXRangeFormat = (0 to 1),
                                    hopeYRangeFormat = 0 to 1800,
                                    titleFormat = "近${rangeDay}日的报告中，您平均就寝时间为：%1\$s",
                                    maskTitle = "就寝规律性分析"
                                ),
                                SleepTrendsItemDesc(
                                    str = "起床",
                                    listData = dates.zip(sleepOffAvg),
                                    xAxisGenerator = dataStringFormatter,
                                    yAxisGenerator = this::formatClock,
                                    hopeXRangeFormat = (0 to 1),
                                    hopeYRangeFormat = 0 to 1800,
                                    titleFormat = "近${rangeDay}日的报告中，您平均起床时间为：%1\$s",
                                    maskTitle = "起床规律性分析"
                                )
                            )
                        ),
                        SleepTrendsItem(
                            str = "睡眠质量分析",
                            listOf(
                                SleepTrendsItemDesc(
                                    str = "在床时长",
                                    listData = dates.zip(sleepDuration),
                                    xAxisGenerator = dataStringFormatter,
                                    yAxisGenerator = formatHour,
                                    hopeXRangeFormat = (0 to 1),
                                    hopeYRangeFormat = 0 to 1800,
                                    titleFormat = "近${rangeDay}日的报告中，您在床时长时间为：%1\$s",
                                    titleAxisGenerator = formatSecond,
                                    maskTitle = "在床时长质量分析"
                                )
                            )
                        ),
                        SleepTrendsItem(
                            str = "呼吸健康分析",
                            listOf(
                                SleepTrendsItemDesc(
                                    str = "打鼾时长",
                                    listData = dates.zip(snoreDuration),
                                    xAxisGenerator = dataStringFormatter,
                                    yAxisGenerator = formatSnoreHour,
                                    hopeXRangeFormat = (0 to 1),
                                    hopeYRangeFormat = 0 to 1800,
                                    titleFormat = "近${rangeDay}日的报告中，您平均打鼾时长为：%1\$s",
                                    titleAxisGenerator = formatSecond,
                                    maskTitle = "打鼾时长健康分析"
                                ),
                                SleepTrendsItemDesc(
                                    str = "鼾声分贝",
                                    listData = dates.zip(snoreIntensity),
                                    xAxisGenerator = dataStringFormatter,
                                    yAxisGenerator = formatDecibel,
                                    hopeXRangeFormat = (0 to 1),
                                    hopeYRangeFormat = 0 to 5,
                                    titleFormat = "近${rangeDay}日的报告中，您平均鼾声分贝为：%1\$s",
                                    maskTitle = "鼾声分贝健康分析"
                                ),
                                SleepTrendsItemDesc(
                                    str = "呼吸暂停频率",
                                    listData = dates.zip(snoreFrequency),
                                    xAxisGenerator = dataStringFormatter,
                                    yAxisGenerator = formatSnoreFrequency,
                                    hopeXRangeFormat = (0 to 1),
                                    hopeYRangeFormat = 0 to 1,
                                    titleFormat = "近${rangeDay}日的报告中，您平均呼吸暂停频率为：%1\$s",
                                    maskTitle = "呼吸暂停健康分析"
                                )
                            )
                        )
                    )
                )
            }
        }
    }

    /**
     * The adapter gets the VIP flag for its per-chart masks. The page mask with the promotional
     * text is shown only for non-VIP users who already have sleep info.
     */
    fun updateMask(vip: Boolean, expired: Boolean) {
        binding?.run {
            adapter.updateMaskShown(vip)
            // The same sleep-info check is used in the VIP flag computed in initViews, so the page
            // mask stays hidden until sleep info exists.
            if (!vip && sleepTrendsViewModel.sleepInfoFlow.value != null) {
                gMask.visibility = View.VISIBLE
                tvMaskContent.text = "VIP低至0.008元/天，睡眠报告无限看>>"
            } else {
                gMask.visibility = View.GONE
            }
        }
    }
}
