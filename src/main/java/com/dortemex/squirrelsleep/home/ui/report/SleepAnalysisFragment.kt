/*
 * Turns one sleep record into the cards of a daily analysis list. Top-level functions map ages,
 * durations, counts and scores to small band indices, and the label and colour arrays turn a band
 * index into text and a colour; classifyTimeOfDay with labelsFourLevels is the pair used here.
 * SleepAnalysisFragment observes three flows. VIP state and the special flag only adjust the
 * adapter. Each combinedFlow value (age, record) is reduced to scores, durations and snore
 * statistics, then pushed into DailyReportRecyclerViewAdapter as four items. When no real record
 * is present, the sample record is used and the adapter gets vipOverride.
 */
package com.dortemex.squirrelsleep.home.ui.report

import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.base.common.CommonOneTitleOneMessageOneBtnOneCloseDF
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.TimeUtils
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.adapter.DailyReportRecyclerViewAdapter
import com.dortemex.squirrelsleep.home.adapter.SleepAmbientSoundItem
import com.dortemex.squirrelsleep.home.adapter.SleepRespiratoryHealthAnalysisItem
import com.dortemex.squirrelsleep.home.adapter.SleepSnoreItem
import com.dortemex.squirrelsleep.home.adapter.SleepTmpAnalysisItem
import com.dortemex.squirrelsleep.home.databinding.FragmentSleepAnalysisBinding
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogMineInformationFragment
import com.dortemex.squirrelsleep.home.viewmodel.HomeSleepTrendsViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.sz.sleep.api.entity.SleepStatusEnum
import com.sz.sleep.api.util.Metrics
import com.sz.sleep.api.util.SleepUtil
import dagger.hilt.android.AndroidEntryPoint
import java.text.DecimalFormat
import kotlin.math.roundToInt


// ========== 分级方法 ==========

// 0=<13, 1=≥13
fun classifyChildAge(age: Int): Int {
    // Example: age 12 gives 0 and age 13 gives 1; zero and negative ages also give 0.
    return if (age < 13) 0 else 1
}

// 0=<25, 1=25-39, 2=≥40
fun classifyAgeTier(age: Int): Int {
    // Bands are checked from the lowest up and the first match wins: 24 gives 0, 25 and 39 give 1,
    // and 40 gives 2.
    return when {
        age < 25 -> 0
        age < 40 -> 1
        else -> 2
    }
}

// 按年龄段分级，返回 0-3
fun classifyBedtimeByAge(age: Int, bedtimeMs: Long): Int {
    // 32,400,000 ms in the branches below is nine hours, written as a literal next to the named
    // seven-, eight- and ten-hour values.
    val sevenAO = 7 * 3600000L   // 7小时
    val eightAO = 8 * 3600000L   // 8小时
    val tenHoursMillis = 10 * 3600000L  // 10小时
    return when {
        // Ages 1 to 25 and ages in otherAges (26 to 64, plus 0 and -1) use the same cut-offs at 7,
        // 9 and 10 hours. Any other age, such as 70 or -5, uses 7, 8 and 9 hours. Example: age 30
        // with 30,600,000 ms (8.5 h) gives 1, while age 70 with the same time gives 2.
        age in infantAges -> when {
            bedtimeMs < sevenAO -> 0
            bedtimeMs < 32400000L -> 1
            bedtimeMs < tenHoursMillis -> 2
            else -> 3
        }
        age in otherAges -> when {
            bedtimeMs < sevenAO -> 0
            bedtimeMs < 32400000L -> 1
            bedtimeMs < tenHoursMillis -> 2
            else -> 3
        }
        else -> when {
            bedtimeMs < sevenAO -> 0
            bedtimeMs < eightAO -> 1
            bedtimeMs < 32400000L -> 2
            else -> 3
        }
    }
}

// 1-25岁分级：<1h, 1-2h, 2-2.5h, ≥2.5h
fun classifyDurationByAge(age: Int, durationMin: Int): Int {
    // Uses the same age groups as classifyBedtimeByAge. Example: 100 minutes gives 1 for age 20
    // (60 to 119), 1 for age 30 (60 to 107) and 3 for age 70 (108 or more).
    if (age in infantAges) {
        return when {
            durationMin < 60 -> 0
            durationMin < 120 -> 1
            durationMin < 150 -> 2
            else -> 3
        }
    } else if (age in otherAges) {
        return when {
            durationMin < 60 -> 0
            durationMin < 108 -> 1
            durationMin < 138 -> 2
            else -> 3
        }
    } else {
        return when {
            durationMin < 42 -> 0
            durationMin < 90 -> 1
            durationMin < 108 -> 2
            else -> 3
        }
    }
}

/**
 * Both age classifiers read these lists, and `in` checks membership by scanning them. The two
 * lists do not overlap, and an age in neither (65 or above, or -2 and below) takes the else
 * branch.
 */
val infantAges = (1..25).toList()
/**
 * 0 and -1 are appended after 26 to 64, so an age reported as 0 is classified with the 26 to 64
 * group.
 */
val otherAges: List<Int> = (26..64).toList().toMutableList().apply {
    add(0)
    add(-1)
}

// 0=>30, 1=11-30, 2=≤10
fun classifyCountLevel(count: Int): Int {
    // Higher counts give lower indices: 31 gives 0, 11 to 30 give 1, and 10 or less, including
    // zero and negatives, gives 2.
    return when {
        count > 30 -> 0
        count > 10 -> 1
        else -> 2
    }
}

// 0=<7h, 1=7-9h, 2=9-10h, 3=≥10h（毫秒）
fun classifyTimeOfDay(age: Int, hour24Ms: Long): Int {
    // age is not read; only the millisecond value picks the band, with 25,200,000, 32,400,000 and
    // 36,000,000 ms being 7, 9 and 10 hours. Example: 28,800,000 ms (8 h) gives 1.
    return when {
        hour24Ms < 25200000L -> 0
        hour24Ms < 32400000L -> 1
        hour24Ms < 36000000L -> 2
        else -> 3
    }
}

// 0=>30, 1=≤30
fun classifyUpperThreshold(count: Int): Int {
    // 31 gives 0; 30 and below give 1.
    return if (count > 30) 0 else 1
}

// 0=<30, 1=30-59, 2=≥60
fun classifyScoreBand(score: Int): Int {
    // Example: 29 gives 0, 30 and 59 give 1, and 60 or above gives 2.
    return when {
        score < 30 -> 0
        score < 60 -> 1
        else -> 2
    }
}

// 0=≥20, 1=<20
fun classifyMinimumCheck(value: Int): Int {
    // Here the higher value gets index 0: 20 gives 0 and 19 gives 1.
    return if (value >= 20) 0 else 1
}

// 0=>30, 1=≤30
fun classifyLowerThreshold(value: Int): Int {
    // Same split as classifyUpperThreshold: only values above 30 give 0.
    return if (value > 30) 0 else 1
}

// ========== 标签 + 颜色 映射 ==========

// --- 四等级: 缺乏/适合/充足/过多 ---
val labelsFourLevels = arrayOf("缺乏", "适合", "充足", "过多")
/**
 * Each colour array has the same length as the label array declared just before it, so one band
 * index selects both the text and the colour.
 */
val colorsFourLevels = arrayOf(
    Color.parseColor("#F86166"),
    Color.parseColor("#DEBF88"),
    Color.parseColor("#20B3A1"),
    Color.parseColor("#1759F2"),
)

// --- 三等级A: 较差/适合/较好 ---
val labelsThreeLevelsA = arrayOf("较差", "适合", "较好")
val colorsThreeLevelsA = arrayOf(
    Color.parseColor("#F86166"),
    Color.parseColor("#DEBF88"),
    Color.parseColor("#20B3A1"),
)

// --- 三等级B: 较慢/正常/较快 ---
val labelsThreeLevelsB = arrayOf("较慢", "正常", "较快")
val colorsThreeLevelsB = arrayOf(
    Color.parseColor("#F86166"),
    Color.parseColor("#DEBF88"),
    Color.parseColor("#20B3A1"),
)

// --- 两等级A: 缺乏/充足 ---
val labelsTwoLevelsA = arrayOf("缺乏", "充足")
val colorsTwoLevelsA = arrayOf(
    Color.parseColor("#F86166"),
    Color.parseColor("#20B3A1"),
)

// --- 两等级B: 较多/正常 ---
val labelsTwoLevelsB = arrayOf("较多", "正常")
val colorsTwoLevelsB = arrayOf(
    Color.parseColor("#F86166"),
    Color.parseColor("#20B3A1"),
)

// --- 三等级C: 较差/良好/较好 ---
val labelsThreeLevelsC = arrayOf("较差", "良好", "较好")
val colorsThreeLevelsC = arrayOf(
    Color.parseColor("#F86166"),
    Color.parseColor("#DEBF88"),
    Color.parseColor("#20B3A1"),
)

// --- 两等级C: 异常/正常 ---
val labelsTwoLevelsC = arrayOf("异常", "正常")
val colorsTwoLevelsC = arrayOf(
    Color.parseColor("#F86166"),
    Color.parseColor("#20B3A1"),
)

// --- 两等级D: 较低/较高 ---
val labelsTwoLevelsD = arrayOf("较低", "较高")
val colorsTwoLevelsD = arrayOf(
    Color.parseColor("#F86166"),
    Color.parseColor("#20B3A1"),
)

/**
 * Rebuilds the whole card list on each combinedFlow emission, using the adapter created with the
 * fragment.
 */
@AndroidEntryPoint(BaseFragment::class)
class SleepAnalysisFragment : Hilt_SleepAnalysisFragment<FragmentSleepAnalysisBinding>() {
    private val sleepTrendsViewModelLazy by activityViewModels<HomeSleepTrendsViewModel>()
    private val homeViewModelLazy by activityViewModels<HomeViewModel>()
    private val sleepMetricNames = listOf(
        "在床时长", "深睡时长", "入睡时长", "有效睡眠时长", "深睡比例",
        "睡中觉醒时长", "深睡连续性", "深睡平均时长", "睡眠碎片化指数"
    )
    private val fallAsleepMetricNames = listOf("开始睡眠时间", "有效睡眠时长", "入睡时长")

    // Nine names, paired by position with the nine strings of snoreDurationApnea through zip. zip
    // stops at the shorter list, so a new name needs a matching value.
    private val snoreMetricNames = listOf(
        "打鼾时长", "鼾声最大分贝", "鼾声平均分贝", "鼾声频次", "呼吸暂停指数",
        "累计阻塞时长", "平均阻塞时长", "最大阻塞时长", "最大阻塞时刻"
    )
    // "#.##" prints at most two decimals and drops trailing zeros, so 0.20 prints as 0.2 and 1.00
    // as 1.
    private val decimalFormat: DecimalFormat = DecimalFormat("#.##")

    // Built when the fragment is constructed, so the same adapter is reused if the view is
    // recreated. The mask click opens the membership dialog in childFragmentManager with argument
    // 3.
    private val adapter: DailyReportRecyclerViewAdapter =
        DailyReportRecyclerViewAdapter().apply {
            setOnMaskClick {
                FragmentExt.showDialogFragment(
                    DialogMembershipCenterFragment.newInstance(3),
                    childFragmentManager,
                    "DialogMembershipCenterFragment"
                )
            }
        }

    companion object {
        fun newInstance(): SleepAnalysisFragment {
            val args = Bundle()
            val fragment = SleepAnalysisFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getPageName(): String {
        return "SleepAnalysisFragment"
    }

    override fun initViews() {
        binding?.run {
            // The list starts empty and stays empty until combinedFlow emits.
            rv.adapter = adapter.also { it.setItems(emptyList()) }
            // LogUtils.e logs the whole value at error level. The second flag passed to
            // updateVipState is true only when an expiry stamp exists and is before the current
            // stamp. Example: expiry 100 with current 200 gives true, while expiry 0 gives false
            // whatever the current stamp is.
            observeFlow(homeViewModelLazy.vipExpiredTimeStampFlow) {
                LogUtils.e(it)
                adapter.updateVipState(it.hasVip(),
                    it.expireTimeStamp > 0 && it.expireTimeStamp < it.currentTimeStamp)
            }
            // HomeReportFragment observes a flow of the same name to restore the report. Here a
            // true value only scrolls back to the first card, and runCatching drops any exception.
            observeFlow(homeViewModelLazy.specialFlow) {
                if (it) {
                    runCatching {
                        rv.scrollToPosition(0)
                    }
                }
            }
            // If combinedFlow is null, return@run leaves the binding block, nothing is observed
            // and the list stays empty. Each emission carries an age and a record, and either may
            // be null.
            observeFlow(sleepTrendsViewModelLazy.combinedFlow ?: return@run) {
                fun formatDuration(millis: Long) = (millis / 1000).let { time ->
                    buildString {
                        val hours = time / 3600
                        if (hours > 0) {
                            append("${hours}h")
                        }
                        val minutes = time / 60 % 60
                        if (minutes > 0) {
                            append("${minutes}min")
                        }
                        if (time == 0L) {
                            append("0s")
                        }
                    }
                }
                // A missing age becomes 0. For the classifiers, 0 falls into otherAges, and it
                // also turns off the sleep-age score below.
                val age = it.first ?: 0
                // Without a real record, the sample record's sleepAllInfo is used. If that is null
                // too, no items are set and the list keeps its last content.
                val sleepStatistics =
                    it.second ?: sleepTrendsViewModelLazy.loadSampleRecord()?.sleepAllInfo
                // Sleep age is computed only for a positive age with a record; otherwise the card
                // shows --. SleepUtil.computeScores gets hours asleep, deep-sleep percent, the
                // record's efficiency and wake minutes, and the first value of its result is
                // rounded.
                val ageText = if (age > 0 && sleepStatistics != null) {
                    val totalDuration =
                        (sleepStatistics.endTimeMillis - sleepStatistics.startTimeMillis)
                    // Time asleep is the whole span minus the WAKE stage minutes. Example: a
                    // 28,800,000 ms span with 30 wake minutes gives 28,800,000 - 1,800,000 =
                    // 27,000,000 ms.
                    val sleepDuration = totalDuration -
                            (sleepStatistics.sleepList.filter { item -> item.value == SleepStatusEnum.WAKE.value }
                                .sumOf { item -> item.minutes } * 60_000L)
                    // Partial hours are kept in the Double result.
                    // Example: 27,000,000 ms gives 7.5.
                    val sleepHours = sleepDuration / (1000.0 * 60 * 60)

                    // Integer percent of the span's minutes spent in DEEP stages, truncated.
                    // Example: 96 deep minutes out of 480 gives 20. A span under one minute
                    // divides by zero, and runCatching turns that into 0.
                    val sleepDurDeepPercent = runCatching {
                        sleepStatistics.sleepList.filter { item -> item.value == SleepStatusEnum.DEEP.value }
                            .sumOf { item -> item.minutes } * 100 /
                                ((sleepStatistics.endTimeMillis - sleepStatistics.startTimeMillis) / 60_000)
                                    .toInt()
                    }.getOrDefault(0).toDouble()
                    val sleepEfficiency =
                        sleepStatistics.sleepEfficiency.toDouble()
                    val wakeDurationMinutes = (sleepStatistics.sleepList.filter { item ->
                        item.value == SleepStatusEnum.WAKE.value
                    }.sumOf { item -> item.minutes })
                    // Only the first value of the returned pair is used; the false argument is
                    // passed as given.
                    val computeScores = SleepUtil.computeScores(
                        Metrics(
                            userAge = age,
                            totalSleepTime = sleepHours,
                            deepSleepRatio = sleepDurDeepPercent,
                            sleepEfficiency = sleepEfficiency,
                            nightAwakeDuration = wakeDurationMinutes.toDouble()
                        ), false
                    )
                    computeScores.first.roundToInt().toString()
                } else {
                    "--"
                }
                if (sleepStatistics != null) {
                    // vipOverride is true exactly when it.second is null, which is when the sample
                    // record is shown.
                    adapter.vipOverride = it.second == null
                    // Whole span in milliseconds. The statistics below divide by its minutes or
                    // hours inside runCatching, so a span too short for that unit gives 0.
                    val totalDuration = (sleepStatistics.endTimeMillis - sleepStatistics.startTimeMillis)
                    val deepMinutes = sleepStatistics.sleepList
                        .filter { item -> item.value == SleepStatusEnum.DEEP.value }
                        .map { item -> item.minutes }
                    val deepSleepDuration = runCatching {
                        deepMinutes.sum()
                    }.getOrDefault(0)
                    // Mean DEEP stage length in minutes, rounded. With no DEEP stages the division
                    // is 0f/0, which is NaN; roundToInt throws on NaN, so the value falls back to
                    // 0. Example: 100 deep minutes over 3 stages gives 33.
                    val deepSleepAverage = runCatching {
                        (deepSleepDuration.toFloat() / sleepStatistics.sleepList
                            .filter { item -> item.value == SleepStatusEnum.DEEP.value }.size).roundToInt()
                    }.getOrDefault(0)
                    // Same figure as sleepDurDeepPercent, kept as an Int; for example, 96 out of
                    // 480 minutes gives 20.
                    val deepSleepPercent = runCatching {
                        deepSleepDuration * 100 / (totalDuration / 60 / 1000).toInt()
                    }.getOrDefault(0)
                    // Holds the lengths of all stages, not only DEEP. Example for the continuity
                    // below: a longest stage of 40 with 100 deep minutes gives 40, and a zero deep
                    // total falls back to 0.
                    val stageMinutes = sleepStatistics.sleepList.map { item -> item.minutes }
                    // longest single stage relative to the total deep sleep
                    val deepSleepContinuity = runCatching {
                        (stageMinutes.maxOrNull() ?: 0) * 100 / deepSleepDuration
                    }.getOrDefault(0)
                    val gotoSleepTime = sleepStatistics.gotoSleepTime
                    val startTimeMillis = sleepStatistics.startTimeMillis
                    val lightMinutes = sleepStatistics.sleepList
                        .filter { item -> item.value == SleepStatusEnum.LIGHT.value }
                        .map { item -> item.minutes }
                    val lightSleepDuration = runCatching {
                        lightMinutes.sum()
                    }.getOrDefault(0)
                    // Only DEEP and LIGHT stages count as asleep; WAKE and any other value are
                    // left out. This sum is the divisor of the fragmentation index.
                    val asleepMinutes = sleepStatistics.sleepList
                        .filter { item ->
                            item.value == SleepStatusEnum.DEEP.value || item.value == SleepStatusEnum.LIGHT.value
                        }
                        .map { item -> item.minutes }
                    val asleepDuration = runCatching {
                        asleepMinutes.sum()
                    }.getOrDefault(0)
                    val wakeMinutes = sleepStatistics.sleepList
                        .filter { item -> item.value == SleepStatusEnum.WAKE.value }
                        .map { item -> item.minutes }
                    val wakeDuration = runCatching {
                        wakeMinutes.sum()
                    }.getOrDefault(0)
                    // The summed timeLength is treated as milliseconds below. With a null list, !!
                    // throws and runCatching maps the result to 0L. The same pattern gives 0 for
                    // the maximum decibel and for the three loudness counts.
                    val snoreDuration = runCatching {
                        sleepStatistics.snoreAudioList!!.sumOf { item -> item.timeLength }
                    }.getOrDefault(0L)
                    // An empty list averages to NaN, which takeIf drops, so both a null list and
                    // an empty list give 0.
                    val decibelAverage = runCatching {
                        sleepStatistics.snoreAudioList?.map { item -> item.decibel }?.average()
                            ?.takeIf { !it.isNaN() }?.roundToInt() ?: 0
                    }.getOrDefault(0)
                    val decibelMax = runCatching {
                        sleepStatistics.snoreAudioList!!.map { item -> item.decibel.roundToInt() }.maxOrNull()
                            ?: 0
                    }.getOrDefault(0)
                    // Rate per minute to two decimals. A null list gives 0, and a record shorter than
                    // one minute divides by zero and falls back to 0. Example: 96 snores over 480
                    // minutes gives 0.2.
                    val snoreFrequency = runCatching {
                        sleepStatistics.snoreAudioList?.let { list ->
                            decimalFormat.format(list.size.toLong() * 100 / (totalDuration / 1000 / 60) / 100.0)
                        } ?: "0"
                    }.getOrDefault("0")
                    // Apnea events per whole hour of span, using integer division. Example: 10
                    // events over 7.5 h divide by 7 and give 1. A span under one hour divides by
                    // zero and gives 0.
                    val apneaFrequency = runCatching {
                        (sleepStatistics.apneaAudioList?.size ?: 0) / (totalDuration / 1000 / 3600).toInt()
                    }.getOrDefault(0)
                    // The three counts split snores by decibel: below 50, from 50 up to but not
                    // including 70, and 70 or more.
                    val sleepQuietCount = runCatching {
                        sleepStatistics.snoreAudioList!!.count { item -> item.decibel < 50 }
                    }.getOrDefault(0)

                    val sleepCommonCount = runCatching {
                        sleepStatistics.snoreAudioList!!.count { item -> item.decibel >= 50 && item.decibel < 70 }
                    }.getOrDefault(0)

                    val sleepLoudCount = runCatching {
                        sleepStatistics.snoreAudioList!!.count { item -> item.decibel >= 70 }
                    }.getOrDefault(0)
                    // Number of WAKE stages per 100 asleep minutes, as an integer. A zero asleep
                    // total is checked first and gives 0. Example: 6 wake stages over 400 asleep
                    // minutes gives 600 / 400 = 1.
                    val fragmentationIndex = runCatching {
                        if (asleepDuration != 0) {
                            sleepStatistics.sleepList
                                .filter { item -> item.value == SleepStatusEnum.WAKE.value }.size * 100 / asleepDuration
                        } else {
                            0
                        }
                    }.getOrDefault(0)
                    // The snore label shows hours and minutes when they are non-zero, and seconds
                    // only when the total is under a minute. Example: 90,000 ms gives 1min, 45,000
                    // ms gives 45s, 0 gives 0s, and 3,660,000 ms gives 1h1min.
                    val hours = snoreDuration / 1000 / 3600
                    val minutes = snoreDuration / 1000 / 60 % 60
                    val seconds = snoreDuration / 1000
                    val s = buildString {
                        if (hours > 0) {
                            append(hours)
                            append("h")
                        }
                        if (minutes > 0) {
                            append(minutes)
                            append("min")
                        }
                        if (seconds < 60) {
                            append(seconds)
                            append("s")
                        }
                    }
                    // Values line up with snoreMetricNames by position. The last four names have
                    // no figure computed here and show --.
                    val snoreDurationApnea = listOf(
                        s,
                        "${decibelMax}db",
                        "${decibelAverage}db",
                        "${snoreFrequency}次/min",
                        "${apneaFrequency}次/h",
                        "--",
                        "--",
                        "--",
                        "--"
                    )

                    val sleepEfficiency1 = sleepStatistics.sleepEfficiency
                    val score = sleepStatistics.score
                    // The span label drops zero parts and never shows seconds, so a span under one
                    // minute gives an empty string. Example: 27,900,000 ms gives 7h45min.
                    val hours1 = totalDuration / 1000 / 3600
                    val minutes1 = totalDuration / 1000 / 60 % 60
                    val totalSleepDuration = buildString {
                        if (hours1 > 0) {
                            append(hours1)
                            append("h")
                        }
                        if (minutes1 > 0) {
                            append(minutes1)
                            append("min")
                        }
                    }
                    // Spans over 7,200,000 ms (two hours) get the two-point text. The band from
                    // classifyTimeOfDay picks a labelsFourLevels entry, and snore time under 30
                    // minutes counts as normal. trimIndent removes the blank first and last lines
                    // and the leading spaces the lines share. Shorter spans get one plain sentence
                    // instead.
                    val hints = if (totalDuration > 120 * 60 * 1000) {
                        // Unlike the snore label above, this one never shows seconds; under a
                        // minute it appends 0min. Example: 45,000 ms gives 0min, and 5,400,000 ms
                        // gives 1h30min.
                        fun formatSnoreDuration(millis: Long) = buildString {
                            val hour = millis / 1000 / 3600
                            val minute = millis / 1000 / 60 % 60
                            if (hour > 0) {
                                append(hour)
                                append("h")
                            }
                            if (minute > 0) {
                                append(minute)
                                append("min")
                            }
                            if (millis / 1000 < 60) {
                                append("0min")
                            }
                        }
                        ("\n" +
                                "                                       1.您在${sleepStatistics.startTime}开始入睡，于${sleepStatistics.endTime}结束睡眠，总睡眠时长为${totalSleepDuration}，属于${
                                    labelsFourLevels[
                                            classifyTimeOfDay(age, totalDuration)
                                    ]
                                }的睡眠情况。\n" +
                                "                                        2.监测到打鼾时长为${
                                    formatSnoreDuration(
                                        snoreDuration
                                    )
                                } ， 属于 ${
                                    if (snoreDuration < 30 * 60 * 1000)
                                        "正常范围。"
                                    else
                                        "异常范围。可能与呼吸暂停相关，建议咨询专业医生。"
                                }\n" +
                                "                                        ").trimIndent()
                    } else buildString {
                        append("您在${sleepStatistics.startTime}开始睡眠，睡眠时长${totalSleepDuration}")
                    }
                    // The click lambdas capture this record's values, so each dialog shows the
                    // figures of the emission that built the item.
                    val sleepEfficiencyClick = {
                        FragmentExt.showDialogFragment(
                            CommonOneTitleOneMessageOneBtnOneCloseDF.newInstance(
                                title = "睡眠效率：${sleepStatistics.sleepEfficiency}%",
                                message = "      睡眠效率，是指有效睡眠时长与在床时长的比值，体现的是在床期间醒与睡眠的比例。通常使用此指标来判断睡眠障碍风险的大小，正常的睡眠效率值在85%以上。\n" +
                                        "   睡眠建议：睡觉只上床、床上只睡觉、困了再上床、超过20分钟睡不着就离床。"
                            ),
                            fragmentManager = childFragmentManager,
                            tag = "sleepEfficiency"
                        )
                    }
                    val scoreClick = {
                        FragmentExt.showDialogFragment(
                            CommonOneTitleOneMessageOneBtnOneCloseDF.newInstance(
                                title = "睡眠得分：${sleepStatistics.score}",
                                message = "       根据美国睡眠基金会的睡眠质量推荐，根据睡眠时长、开始睡眠时间、起床稳定率3项因素计算您的睡眠得分。其中夜间有效睡眠时长的总分占比为70%，起床的稳定性占15%，开始睡眠时间占15%。"
                            ),
                            fragmentManager = childFragmentManager,
                            tag = "sleepEfficiency"
                        )
                    }
                    // A userStatus of 2 opens the profile dialog. Any other value, including a
                    // null userData, routes to login.
                    val ageEditClick = {
                        val userInfo = UserConstants.userData
                        if (userInfo?.userStatus == 2) {
                            FragmentExt.showDialogFragment(
                                DialogMineInformationFragment.newInstance(),
                                childFragmentManager,
                                "information"
                            )
                        } else {
                            Navigations.navigate("/login/main")
                        }
                    }
                    // One setItems call replaces the list with four items in fixed order:
                    // SleepTmpAnalysisItem, SleepSnoreItem, SleepRespiratoryHealthAnalysisItem and
                    // SleepAmbientSoundItem.
                    adapter.setItems(
                        listOf(
                            SleepTmpAnalysisItem(
                                sleepEfficiency1,
                                score,
                                ageText,
                                hints,
                                sleepEfficiencyClick,
                                scoreClick
                            ) {
                                // The trailing lambda opens the sleep-age dialog. Its button is
                                // offered only when age is 0 or below, and tapping it runs
                                // ageEditClick.
                                FragmentExt.showDialogFragment(
                                    CommonOneTitleOneMessageOneBtnOneCloseDF.newInstance(
                                        title = "睡眠年龄：${ageText}",
                                        message = "       睡眠年龄体现了睡眠健康的年龄所在阶段，是参考了您的实际年龄与同龄人的睡眠大数据对比的结果，能够更直观的体现睡眠品质的重要性，提醒大家养成更健康的睡眠习惯。\n" +
                                                "\n" +
                                                "*正确填写真实年龄和性别，才能够准确判断睡眠年龄，在下一次生成睡眠报告时生效。",
                                        btnName = runCatching {
                                            if (age <= 0) Pair("去填写") {
                                                ageEditClick()
                                            } else null
                                        }.getOrElse {
                                            Pair("去填写") {
                                                ageEditClick()
                                            }
                                        }
                                    ),
                                    childFragmentManager,
                                    "dataAge"
                                )
                            },
                            SleepSnoreItem(sleepStatistics.snoreAudioList?.run {
                                // The chart points start and end with the record's start and end
                                // times, which carry null decibels. Each snore adds its time and
                                // its decibel truncated to Int. A null snore list passes null to
                                // the item instead.
                                listOf(Pair(sleepStatistics.startTimeMillis, null)) +
                                        map { Pair(it.timeMillis, it.decibel.toInt()) } + Pair(
                                    sleepStatistics.endTimeMillis,
                                    null
                                )
                            }),
                            SleepRespiratoryHealthAnalysisItem(
                                snoreMetricNames.zip(snoreDurationApnea),
                                decibelAverage.toInt(),
                                // 鼾声平均分贝

                                apneaFrequency, // 呼吸暂停频率

                                sleepQuietCount,
                                sleepCommonCount,
                                sleepLoudCount
                            ),
                            SleepAmbientSoundItem(sleepStatistics.environmentSounds?.run {
                                // hourKey strings are parsed with the pattern yyyy-MM-dd HH, and a
                                // null result from TimeUtils.parse plots at time 0L. As in the
                                // snore chart, the start and end points carry null.
                                listOf(Pair(sleepStatistics.startTimeMillis, null)) +
                                        map {
                                            val fromStr2Time =
                                                TimeUtils.parse(it.hourKey, "yyyy-MM-dd HH")
                                            Pair(
                                                fromStr2Time?.time ?: 0L,
                                                it.averageDecibel.toInt()
                                            )
                                        } + Pair(sleepStatistics.endTimeMillis, null)
                            })
                        )
                    )
                }
            }
        }


    }
}
