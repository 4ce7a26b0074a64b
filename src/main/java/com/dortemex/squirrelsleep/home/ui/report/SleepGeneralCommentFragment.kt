/*
 * Shows a daily sleep report list driven by a shared view model. Each emission of the view model's
 * combined flow carries a value used as the user's age and a sleep record. When the record is
 * missing, a sample record is shown instead. A score is computed from the age and the record, and
 * the adapter gets a summary item, plus a stage-distribution item when stage data exists. Taps on
 * the summary item open explanation dialogs in the child fragment manager.
 */
package com.dortemex.squirrelsleep.home.ui.report

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.base.common.CommonOneTitleOneMessageOneBtnOneCloseDF
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.adapter.DailyReportBaseItem
import com.dortemex.squirrelsleep.home.adapter.DailyReportRecyclerViewAdapter
import com.dortemex.squirrelsleep.home.adapter.SleepDistributionItem
import com.dortemex.squirrelsleep.home.adapter.SleepScopeItem
import com.dortemex.squirrelsleep.home.databinding.FragmentSleepGeneralCommentBinding
import com.dortemex.squirrelsleep.home.ui.mine.DialogMineInformationFragment
import com.dortemex.squirrelsleep.home.ui.report.chart.SleepDistributionView
import com.dortemex.squirrelsleep.home.viewmodel.HomeSleepTrendsViewModel
import com.sz.sleep.api.entity.SleepStatusEnum
import com.sz.sleep.api.util.Metrics
import com.sz.sleep.api.util.SleepUtil
import dagger.hilt.android.AndroidEntryPoint
import kotlin.math.roundToInt

@AndroidEntryPoint(BaseFragment::class)
class SleepGeneralCommentFragment:
    Hilt_SleepGeneralCommentFragment<FragmentSleepGeneralCommentBinding>(){

    companion object{
        /**
         * The arguments Bundle is attached empty, so the fragment reads nothing from it.
         */
        fun newInstance():SleepGeneralCommentFragment{
            val args = Bundle()
            val fragment = SleepGeneralCommentFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Scoped to the host activity, so fragments of the same activity share this view model and its
     * flows.
     */
    private val viewModel: HomeSleepTrendsViewModel by activityViewModels()

    override fun initViews() {
        // Without a binding, no adapter is set and nothing is observed.
        val binding = this.binding ?: return
        binding.rv.adapter = DailyReportRecyclerViewAdapter()

        // A null combinedFlow also ends setup, leaving the list empty.
        observeFlow(viewModel.combinedFlow ?: return){ pair ->
            val a = pair.first
            // Falling back to the sample record is what later sets vipOverride to true.
            val b = pair.second ?: viewModel.loadSampleRecord()?.sleepAllInfo
            // A score is computed only for an age above 0 with a record present; otherwise the
            // text is "--".
            val sleepScore = if(a != null && a>0 && b!=null){

                // For example, an 8-hour span is 28,800,000 ms. With 30 wake minutes (1,800,000
                // ms), sleepHours below becomes 7.5.
                val sleepDuration = (b.endTimeMillis - b.startTimeMillis)


                //去除夜醒后的睡眠时长（小时）
                val sleepHours =
                    (b.sleepList.filter {
                        it.value == SleepStatusEnum.WAKE.value
                    }
                        .map { it.minutes }.sum() * 60 * 1000)
                        .let { awakeMillis ->
                            ((sleepDuration - awakeMillis) / 1000.0 / 60 / 60).toDouble()
                        }

                //深睡占比
                val deepRatio = runCatching {
                    // Deep minutes as a percentage of the whole span, so 100 deep minutes in 480
                    // gives 100 * 100 / 480, about 20. Any exception here, such as an integer
                    // division by a zero-minute span, yields 0.
                    b.sleepList.filter { it.value == SleepStatusEnum.DEEP.value }
                        .map { it.minutes }.sum() * 100 /
                            ((b.endTimeMillis - b.startTimeMillis) / 1000 / 60).toInt()
                }.getOrDefault(0).toDouble()


                val sleepEfficiency = b.sleepEfficiency

                val wakeList = b.sleepList.filter {
                    it.value == SleepStatusEnum.WAKE.value
                }
                // Multiplying by 1000 and dividing back gives the total wake minutes, passed as
                // nightAwakeDuration.
                val awakeMins = wakeList
                    .map { it.minutes * 1000 }.sum() / 1000


                val myScore = SleepUtil.computeScores(
                    Metrics(
                        userAge = a,
                        totalSleepTime = sleepHours,
                        deepSleepRatio = deepRatio,
                        sleepEfficiency = sleepEfficiency.toDouble(),
                        nightAwakeDuration = awakeMins.toDouble()
                    ),
                    false
                )

                // Only the first value of the result is shown, rounded to the nearest whole
                // number, so 83.6 becomes "84".
                myScore.first.roundToInt().toString()
            }else{
                "--"
            }


            if(b != null){
                (binding.rv.adapter as? DailyReportRecyclerViewAdapter)?.run {
                    // True exactly when the record came from the sample fallback.
                    vipOverride = pair.second == null
                    // The summary item is always first; the distribution item can only follow it.
                    val list = mutableListOf<DailyReportBaseItem>(
                        SleepScopeItem(
                            b.sleepEfficiency,
                            b.score,
                            sleepScore,
                            {
                                // Title and body show the record's efficiency, not the computed
                                // score.
                                val dialog = CommonOneTitleOneMessageOneBtnOneCloseDF.newInstance(
                                    "睡眠效率：${b.sleepEfficiency}%",
                                    "      睡眠效率，是指有效睡眠时长与在床时长的比值，体现的是在床期间醒与睡眠的比例。通常使用此指标来判断睡眠障碍风险的大小，正常的睡眠效率值在85%以上。\n   睡眠建议：睡觉只上床、床上只睡觉、困了再上床、超过20分钟睡不着就离床。",
                                )
                                with(FragmentExt) {
                                    FragmentExt.showDialogFragment(dialog, childFragmentManager,"sleepEfficiency")
                                }
                            },
                            {
                                // Reuses the "sleepEfficiency" dialog tag with the record's stored
                                // score.
                                val dialog = CommonOneTitleOneMessageOneBtnOneCloseDF.newInstance(
                                    "睡眠得分：${b.score}",
                                    "       根据美国睡眠基金会的睡眠质量推荐，根据睡眠时长、开始睡眠时间、入睡时长、觉醒时长、深睡时长和起床稳定率六项因素计算您的睡眠得分。其中夜间有效睡眠时长的总分占比为50%，入睡时长和夜醒时长各占15%，起床的稳定性占10%，深睡时长和入睡时间各占5%。",
                                )
                                with(FragmentExt) {
                                    FragmentExt.showDialogFragment(dialog, childFragmentManager,"sleepEfficiency")
                                }
                            },
                            {
                                // A user with userStatus 2 gets the information dialog. No user
                                // data, or any other status, navigates to the login route instead.
                                fun openLogin(){
                                    UserConstants.userData?.let { u->
                                        if(u.userStatus == 2){
                                            with(FragmentExt) {
                                                FragmentExt.showDialogFragment(DialogMineInformationFragment.newInstance(), childFragmentManager,"information")
                                            }
                                            return
                                        }
                                    }
                                    Navigations.navigate("/login/main")
                                }

                                val dialog = CommonOneTitleOneMessageOneBtnOneCloseDF.newInstance(
                                    "睡眠年龄：$sleepScore",
                                    "       睡眠年龄体现了睡眠健康的年龄所在阶段，是参考了您的实际年龄与同龄人的睡眠大数据对比的结果，能够更直观的体现睡眠品质的重要性，提醒大家养成更健康的睡眠习惯。\n" +
                                            "\n*正确填写真实年龄和性别，才能够准确判断睡眠年龄，在下一次生成睡眠报告时生效。",
                                    kotlin.runCatching {
                                        // A score of 0 or less, or text that is not a number such
                                        // as "--" (whose parse failure falls to getOrDefault),
                                        // adds the fill-in button. A positive score passes null,
                                        // so no button is shown.
                                        if(sleepScore.toInt()<= 0){
                                            Pair("去填写",{openLogin()})
                                        }else null
                                    }.getOrDefault(
                                        Pair("去填写",{openLogin()})
                                    )
                                )
                                with(FragmentExt) {
                                    FragmentExt.showDialogFragment(dialog, childFragmentManager,"dataAge")
                                }
                            }
                        ),
                    )
                    if(b.sleepList.isNotEmpty()){
                        // Segments are ordered by timeStamp, which is in seconds and scaled to
                        // milliseconds. Any value other than wake or deep is drawn as light sleep.
                        val sleepStages = b.sleepList.sortedBy { it.timeStamp }.map {
                            (it.timeStamp*1000) to when(it.value){
                                SleepStatusEnum.WAKE.value -> SleepDistributionView.SleepState.AWAKE.ordinal
                                SleepStatusEnum.DEEP.value -> SleepDistributionView.SleepState.DEEP_SLEEP.ordinal
                                else -> SleepDistributionView.SleepState.LIGHT_SLEEP.ordinal
                            }
                        }
                        // Frames the stages for the chart: a START point at startTimeMillis first,
                        // then an AWAKE point where the last segment ends, then an AWAKE point at
                        // endTimeMillis. A last segment at 1,700,000,000 s lasting 30 minutes ends
                        // at 1,700,001,800,000 ms. Any exception leaves an empty list.
                        val list1 = kotlin.runCatching {
                            val sl = sleepStages.toMutableList()
                            sl.add(0, b.startTimeMillis to SleepDistributionView.SleepState.START.ordinal)
                            sl.add((b.sleepList.sortedBy { it.timeStamp }.run {
                                (last().timeStamp + last().minutes * 60) * 1000
                            }) to SleepDistributionView.SleepState.AWAKE.ordinal)
                            sl.add(b.endTimeMillis to SleepDistributionView.SleepState.AWAKE.ordinal)
                            sl
                        }.getOrDefault(listOf())
                        list.add(SleepDistributionItem(list1))
                    }
                    // Called on every emission with a freshly built list.
                    setItems(list)
                }
            }
        }
    }

    /**
     * Fixed name reported to the base class.
     */
    override fun getPageName(): String {
        return "SleepGeneralCommentFragment"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
