/*
 * Runs the home screen's start-sleep page. It shows a clipped sky background, an optional promo
 * banner, a summary of the next alarm and a start button with a press animation. Pressing that
 * button either routes to login or plays a mask dialog and then switches the home tab to sleep.
 * The activity-scoped view models are shared with the host and sibling pages, and splashViewModel
 * is only filled in by injectViewModels() at the start of initViews. A persisted close timestamp
 * keeps the banner hidden for the rest of the day it was closed, and onPageShow re-checks the
 * battery-optimization state on every show.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.animation.addListener
import androidx.fragment.app.activityViewModels
import com.dortemex.squirrelsleep.base.banner.indicator.CircleIndicator
import com.dortemex.squirrelsleep.base.common.CommonWebViewDialogFragment
import com.dortemex.squirrelsleep.base.view.ClippedBitmapDrawable
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.IntentUtils
import com.dortemex.squirrelsleep.core.ext.MMKVLongDelegate
import com.dortemex.squirrelsleep.core.ext.TimeUtils
import com.dortemex.squirrelsleep.core.ext.VMScope
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.toWeekDay
import com.dortemex.squirrelsleep.core.ext.injectViewModels
import com.dortemex.squirrelsleep.core.ext.isSameDay
import com.dortemex.squirrelsleep.core.ext.newCalendar
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.core.ext.powerManager
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ext.setPressListener
import com.dortemex.squirrelsleep.core.logger.VolcanoLoggerTracker
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.adapter.BannerAdapter
import com.dortemex.squirrelsleep.home.adapter.BannerItem
import com.dortemex.squirrelsleep.home.adapter.SecondTypeBannerEnum
import com.dortemex.squirrelsleep.home.adapter.onClickTabCheck
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment
import com.dortemex.squirrelsleep.home.ui.optimize.DialogOptimizeFragment
import com.dortemex.squirrelsleep.home.viewmodel.HomeAlarmClockViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeSleepTrendsViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeTabSelected
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.SplashViewModel
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.home.databinding.FragmentSleepStartBinding
import dagger.hilt.android.AndroidEntryPoint
import java.util.Calendar

@AndroidEntryPoint(BaseFragment::class)
class SleepStartFragment : Hilt_SleepStartFragment<FragmentSleepStartBinding>() {

    companion object {
        /**
         * Builds the fragment with an empty Bundle as its arguments, so nothing is passed in
         * through them.
         */
        fun newInstance(): SleepStartFragment {
            val args = Bundle()

            val fragment = SleepStartFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * This is lateinit and is set only by injectViewModels() in initViews. Reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    @VMScope("initConfig")
    lateinit var splashViewModel: SplashViewModel

    /**
     * activityViewModels() gives the instances owned by the host activity. Tab changes made here
     * therefore reach the activity and every other fragment that uses the same view models.
     */
    private val homeViewModel by activityViewModels<HomeViewModel>()
    private val homeSleepTrendsViewModel by activityViewModels<HomeSleepTrendsViewModel>()
    private val alarmClockViewModel by activityViewModels<HomeAlarmClockViewModel>()

    /**
     * The simple class name is also sent as page_name in every tracking event this page sends.
     */
    override fun getPageName(): String? {
        return SleepStartFragment::class.java.simpleName
    }


    @SuppressLint("SetTextI18n")
    override fun initViews() {
        // Must run first, because the banner observer below reads splashViewModel.
        injectViewModels()

        binding?.tvAccelerate?.setDelayClickListener {
            FragmentExt.showDialogFragment(DialogOptimizeFragment.newInstance(), childFragmentManager, "Optimize")
        }

        binding?.bgClipSky?.apply {
            // 源图：由资源解码成 Bitmap
            val srcBmp = BitmapFactory.decodeResource(resources, R.drawable.background)

            // 要裁剪的矩形
            val srcRect = Rect(62, 0, 437, 835)

            // Keeps bitmap columns 62 to 437, a band 375 px wide, and rows 0 to 835. The width 500
            // is passed alongside as originWidth.
            val drawable = ClippedBitmapDrawable(
                bitmap = srcBmp,
                clipRect = srcRect,
                originWidth = 500
            )

            setImageDrawable(drawable)
        }


        binding?.apply {
            // The alarm icon and the no-alarm text share one handler. Both open the work-and-rest
            // dialog and log the same act_rest_set click.
            listOf<View>(ivAlarm, tvNoAlarm).forEach { view ->
                view.setDelayClickListener {
                    //闹钟/作息设置
                    FragmentExt.showDialogFragment(DialogWorkAndRestFragment.newInstance(), childFragmentManager, "workAndRest")
                    VolcanoLoggerTracker.getInstance().trackEvent(
                        "page_event", hashMapOf(
                            "page_name" to getPageName(),
                            "action" to "click",
                            "btn_name" to "act_rest_set",
                        )
                    )
                }
            }
        }


        //关闭广告位
        binding?.ivCloseBanner?.setDelayClickListener {
            // Only hides the group for now. The timestamp stored next is what keeps the banner
            // hidden later.
            binding?.gBanner?.visibility = View.GONE
            // The banner observer checks this stored time with isSameDay. A banner closed today
            // stays hidden for every emission until the day changes.
            bannerWillShow = System.currentTimeMillis()
        }


        //广告位banner
        observeLiveData(splashViewModel.bannersData) { whiteList ->
            if (bannerWillShow.isSameDay(System.currentTimeMillis())) return@observeLiveData
            // When the same-day check returns early, this block is skipped, so gBanner keeps
            // whatever visibility it already had.
            binding?.apply {
                //广告位
                val isOpenBanner = whiteList.firstOrNull {
                    // Only the first config that counts as a sleep banner is used. Any later
                    // matches are ignored.
                    it.isSleepBanner()
                }

                if (isOpenBanner != null) {
                    // Every emission rebuilds the adapter. Each banner's click is routed by
                    // onClickTabCheck: a URL opens a web dialog and logs the click, a tab target
                    // changes the shared home tab, and among second types only VIP reacts.
                    vpBanner.setAdapter(BannerAdapter(isOpenBanner.bannerList.mapTo(ArrayList()) { banner ->
                        BannerItem(banner) {
                            banner.onClickTabCheck({ url ->
                                FragmentExt.showDialogFragment(CommonWebViewDialogFragment.newInstance(url, banner.title), childFragmentManager, "banner")
                                VolcanoLoggerTracker.getInstance().trackEvent(
                                    "page_event", hashMapOf(
                                        "page_name" to getPageName(),
                                        "action" to "click",
                                        "btn_name" to "banner",
                                    )
                                )
                            }, { tab ->
                                homeViewModel.setTabState(tab)
                            }, onSecondTypeTransform = { type ->
                                when (type) {
                                    // Types other than VIP fall into the empty else branch, so
                                    // clicking them does nothing.
                                    SecondTypeBannerEnum.VIP -> FragmentExt.showDialogFragment(DialogMembershipCenterFragment.newInstance(5), childFragmentManager, "banner vip")

                                    else -> {}
                                }
                            })
                        }
                    }))
                    // Sets up the dot indicator with 4 dp spacing, resets to the first page and
                    // starts auto-play, each time new data arrives.
                    vpBanner.setIndicator(CircleIndicator(requireActivity()))
                    vpBanner.setIndicatorSpace(4.dp)
                    vpBanner.setCurrentItem(0)
                    vpBanner.start()
                }


                // If no config matches, the whole banner group is hidden.
                gBanner.visibility = if (isOpenBanner != null) View.VISIBLE else View.GONE
            }



        }

        //闹钟时间
        observeFlow(alarmClockViewModel.alarmAndCurrentTimeStateFlow) { (alarmTime, currentTime) ->
            fun nearestTime(startTimeMs: Long): String {
                // The seconds value is truncated by integer division. For example, 3725 s gives 1
                // hour and 3725/60 % 60 = 2 minutes, shown as "1小时2分钟". Exactly 3600 s leaves
                // minutes at 0, so only "1小时" is shown. Anything under 60 s shows "1分钟".
                val diffSeconds = (startTimeMs - currentTime) / 1000
                return when {
                    diffSeconds < 60 -> "1分钟"
                    else -> {
                        buildString {
                            val hours = diffSeconds / 3600
                            if (hours > 0) append("${hours}小时")
                            val mins = diffSeconds / 60 % 60
                            if (mins > 0) append("${mins}分钟")
                        }
                    }
                }
            }

            binding?.apply {
                // A time of zero or below is treated as no alarm set.
                if (alarmTime <= 0) {
                    tvNoAlarm.text = "闹钟未设置"
                    tvAlarmPrompt.text = "建议设置闹钟，提升作息规律"
                } else {
                    if (alarmTime > currentTime) {
                        //下一个闹钟开启
                        if (currentTime + 24 * 60 * 60 * 1000 < alarmTime) {
                            // Reached when the alarm is more than 86,400,000 ms (24 h) ahead. Only
                            // the weekday of the alarm is shown, not a clock time.
                            tvNoAlarm.text = "无闹钟"
                            tvAlarmPrompt.text =
                                "${alarmTime.toWeekDay()}闹钟未开启"
                        } else {
                            // If formatting throws, on API 24 and above the text is built from the
                            // Calendar hour and minute fields instead.
                            tvNoAlarm.text = runCatching {
                                TimeUtils.format(alarmTime, "HH:mm")
                            }.getOrElse {
                                val calendar = newCalendar().apply {
                                    timeInMillis = alarmTime
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) "${
                                    calendar.get(
                                        Calendar.HOUR_OF_DAY
                                    )
                                }:${calendar[Calendar.MINUTE]}" else TimeUtils.format(
                                    alarmTime,
                                    "HH:mm"
                                )
                            }
                            tvAlarmPrompt.text = "距离闹钟：${nearestTime(alarmTime)}"
                        }
                    } else {
                        // The alarm time has already passed. The view model is asked to work out
                        // the next one, and the labels are not changed in this pass.
                        alarmClockViewModel.checkNextAlarmTimeMillis()
                    }
                }


            }
        }


        binding?.apply {
            // 入场缩放：基于 217dp 宽、32dp 高的 tvStartSleep
            tvStartSleep.pivotX = 217f.dp / 2f
            tvStartSleep.pivotY = 32f.dp / 2f

            // 阴影同理
            tvStartSleepShadow.pivotX = 230f.dp / 2f
            tvStartSleepShadow.pivotY = 74f.dp / 2f
        }

        initStartSleepAnim()

    }

    /**
     * Persisted in MMKV under this key. It holds the time the banner was last closed.
     */
    private var bannerWillShow: Long by MMKVLongDelegate(
        key = "home_home_banner_close"
    )

    /**
     * 开始睡眠
     */
    private fun initStartSleepAnim() {
        // 按下时缩放
        val firstAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            // While pressed, over 200 ms the button shrinks to 0.96. The shadow grows to 1.2 and
            // fades to 0.8 alpha.
            duration = 200
            addUpdateListener {
                val p = it.animatedFraction
                binding?.apply {
                    val s = 1f - (0.04f * p)
                    tvStartSleep.scaleX = s
                    tvStartSleep.scaleY = s

                    val s2 = 1f + 0.2f * p
                    tvStartSleepShadow.scaleX = s2
                    tvStartSleepShadow.scaleY = s2
                    tvStartSleepShadow.alpha = 1f - 0.2f * p
                }
            }
        }

        // Stores how far the press animation got before release, so the release animation starts
        // from the same scale.
        var prevFrame = 1f
        val secondAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 200
            addUpdateListener {
                val p = it.animatedFraction
                binding?.apply {
                    // Worked example: if released at 0.5, the button is at 0.98. At p = 0 this
                    // gives 1 − 0.04 × 1 × 0.5 = 0.98, and at p = 1 it reaches 1.0.
                    val s = 1f - (0.04f * (1 - p) * prevFrame)
                    tvStartSleep.scaleX = s
                    tvStartSleep.scaleY = s

                    // The shadow carries on from 1.2 to 1.4 while its alpha goes from 0.8 to 0,
                    // whatever prevFrame is.
                    val s2 = 1.2f + 0.2f * p
                    tvStartSleepShadow.scaleX = s2
                    tvStartSleepShadow.scaleY = s2
                    tvStartSleepShadow.alpha = 0.8f * (1 - p)
                }
            }
        }

        // Wired below to both the end and the cancel of the release animator. It first restores
        // scale and alpha, then acts on the login state.
        var action: () -> Unit = {
            binding?.apply {
                tvStartSleepShadow.alpha = 1f
                listOf(tvStartSleep, tvStartSleepShadow).forEach {
                    it.scaleX = 1f
                    it.scaleY = 1f
                }
            }
            if (UserConstants.userData?.userStatus != 2) {
                // Any userStatus other than 2, including a null userData, sends the user to the
                // login route.
                Navigations.navigate("/login/main")
            } else {
                val location = intArrayOf(0, 0)
                binding?.tvStartSleep?.getLocationOnScreen(location)

                // The first argument is the screen Y of the button's vertical centre (its top plus
                // half its height). Once the dialog's callback fires, the home tab is set to
                // SLEEP, the selected index to 1, and a monitor start event is logged.
                FragmentExt.showDialogFragment(DialogStartMaskAnimFragment.newInstance(location[1] + (binding?.tvStartSleep?.height ?: 0) / 2, 1000) {
                    homeViewModel.setTabState(HomeTabSelected.SLEEP)
                    homeViewModel.setSelectedIndex(1)
                    VolcanoLoggerTracker.getInstance().trackEvent("monitor_start_event", hashMapOf<String, Any>())
                }, activity?.supportFragmentManager ?: childFragmentManager, "startMaskAnim")
            }
        }
        secondAnimator.addListener(onCancel = {
            action()
        },onEnd = {
            action()
        })


        // State 0 starts the shrink. State −1 cancels both animators and restores the views. onUp
        // records the shrink progress, stops it and starts the release animation, which leads into
        // action.
        binding?.tvStartSleep?.setPressListener(0L, true, onState = { state ->
            when (state) {
                0L -> firstAnimator.start()
                -1L -> {
                    firstAnimator.cancel()
                    secondAnimator.cancel()
                    binding?.apply {
                        tvStartSleepShadow.alpha = 1f
                        listOf(tvStartSleep, tvStartSleepShadow).forEach {
                            it.scaleX = 1f
                            it.scaleY = 1f
                        }
                    }
                }

            }
        }, onUp = {
            prevFrame = firstAnimator.animatedFraction
            firstAnimator.cancel()
            secondAnimator.start()
        },onUpBeforeLongClickInThreshold = {

        }, )
    }

    override fun onPageShow() {
        super.onPageShow()


        binding?.tvAccelerate?.let { tvAccelerate ->
            // 检查当前应用是否在电池优化白名单中
            val pm = requireContext().powerManager
            // The accelerate entry is hidden only when the power manager is there, the app ignores
            // battery optimizations and isXiaomi() is false. Otherwise it stays visible, and this
            // is checked again on every page show.
            tvAccelerate.visibility = if ((pm != null && pm.isIgnoringBatteryOptimizations(
                    requireContext().packageName
                ) && IntentUtils.isXiaomi().not())
            ) View.GONE else View.VISIBLE
        }


    }

}
