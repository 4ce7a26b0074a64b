/*
 * Runs the sleep-monitoring page. It shows a countdown, either the sound being played or a bed
 * image, an alarm label and a slide-to-end control, and it rings an alarm while monitoring runs.
 * When the home index changes to a non-zero value, the page starts the sleep timer, registers a
 * receiver for a package-scoped alarm action, and starts sleep tracking once microphone permission
 * is granted. A change back to index 0 undoes all of this. AlarmManager fires one shared
 * PendingIntent, and the receiver raises the alarm sound and shows the snooze and close buttons.
 * alarmTime, originalVolume and volumeBoosted carry the ringing state between the receiver, the
 * touch handler and those buttons. Each sleepStatus value is applied either at once by initState
 * or with a 500 ms scale and fade by animationActive, depending on whether a tab or index change
 * came just before it.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.format.DateUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.animation.doOnCancel
import androidx.core.animation.doOnEnd
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.dortemex.squirrelsleep.base.common.DialogOneMessageOneButtonFragment
import com.dortemex.squirrelsleep.base.common.DialogOneMessageTwoButtonFragment
import com.dortemex.squirrelsleep.base.view.ClippedBitmapDrawable
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.MMKVMapValueAdapterDelegate
import com.dortemex.squirrelsleep.core.ext.TimeUtils
import com.dortemex.squirrelsleep.core.ext.newCalendar
import com.dortemex.squirrelsleep.core.ext.cancelVibration
import com.dortemex.squirrelsleep.core.ext.toWeekDay
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.getAlarmManager
import com.dortemex.squirrelsleep.core.ext.getAudioManager
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ext.vibratePattern
import com.dortemex.squirrelsleep.core.logger.VolcanoLoggerTracker
import com.dortemex.squirrelsleep.core.network.config_moshi.mapType
import com.dortemex.squirrelsleep.core.network.config_moshi.moshi
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.FragmentSleepMonitorBinding
import com.dortemex.squirrelsleep.home.media.SimpleAudioPlayer
import com.dortemex.squirrelsleep.home.model.AudioConfig
import com.dortemex.squirrelsleep.home.model.DataAlarm
import com.dortemex.squirrelsleep.home.util.showOnLockScreen
import com.dortemex.squirrelsleep.home.util.wakeUpAndUnlock
import com.dortemex.squirrelsleep.home.viewmodel.HomeAlarmClockViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeSleepTrendsViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeTabSelected
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel
import com.dortemex.squirrelsleep.home.viewmodel.SleepMoreEnum
import com.dortemex.squirrelsleep.home.viewmodel.StartSleepViewModel
import com.dortemex.squirrelsleep.base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import java.util.Calendar
import kotlin.math.roundToInt

/**
 * Hilt injects the view models, so the fragment must be attached to a Hilt-enabled activity.
 */
@AndroidEntryPoint(BaseFragment::class)
class SleepMonitorFragment : Hilt_SleepMonitorFragment<FragmentSleepMonitorBinding>() {

    companion object {

        /**
         * Sets an empty Bundle so that arguments is non-null from the start, even though nothing
         * is put in it.
         */
        fun newInstance(): SleepMonitorFragment {
            return SleepMonitorFragment().apply {
                arguments = Bundle()
            }
        }

    }


    /**
     * This view model is scoped to the fragment, while the four below are shared with other pages
     * through the activity.
     */
    internal val startSleepViewModel by viewModels<StartSleepViewModel>()
    internal val homeViewModel by activityViewModels<HomeViewModel>()
    internal val sleepTrendsViewModel by activityViewModels<HomeSleepTrendsViewModel>()
    internal val musicPlayViewModel by activityViewModels<MusicPlayViewModel>()
    internal val alarmClockViewModel by activityViewModels<HomeAlarmClockViewModel>()
    /**
     * Plays the alarm music. It is built with the application context, so it does not hold the
     * view. It is released on snooze, on close and when leaving the page.
     */
    internal val audioPlayer = SimpleAudioPlayer(Utils.getApp(), 2)

    /**
     * Assigned in onCreate, so it is null only before the fragment is created. Every launch is
     * written with ?. so a null launcher is skipped.
     */
    internal var permissionLauncher: ActivityResultLauncher<String>? = null
    /**
     * Null while no alarm is ringing or snoozed. The receiver sets it to the ring moment and
     * snooze sets it to the next ring. While it is non-null, the alarm menu entry is hidden, the
     * first touch lowers the volume and the alarm label updater leaves the text alone.
     */
    internal var alarmTime: Long? = null
    /**
     * Set after the first touch during ringing has lowered the volume, so later touches don't
     * lower it again. Close and leaving the page reset it.
     */
    internal var volumeBoosted = false
    /**
     * -1 means no volume has been saved. The real value is captured only on the first ring, so a
     * snoozed ring does not overwrite it with the alarm's own volume. Close and leaving the page
     * write it back and reset it to -1.
     */
    private var originalVolume = -1
    private var targetVolume = -1


    /**
     * Persisted map, keyed by user id, that records whether the first-time placement hint has been
     * shown. startSleep reads it to choose which dialog to show and writes true after the first
     * one.
     */
    private var powerShowStateFrom: MMKVMapValueAdapterDelegate<Boolean> = MMKVMapValueAdapterDelegate(
        "power_show",
        moshi.adapter<Map<String, Boolean>>(mapType(String::class.java, Boolean::class.javaObjectType))
    )

    /**
     * Prefixed with the package name so that the action string is specific to this app. It is lazy
     * because it needs the application to be available.
     */
    private val ACTION_ALARM by lazy {
        "${AppUtils.getAppPackageName()}.ACTION_ALARM"
    }

    /**
     * The same PendingIntent instance is used to set and to cancel the alarm. AlarmManager.set
     * with an equal PendingIntent replaces any earlier alarm, so at most one alarm from this page
     * is pending at any time.
     */
    internal val _alarmPendingIntent by lazy {
        PendingIntent.getBroadcast(
            Utils.getApp(), 2000, Intent(ACTION_ALARM).setPackage(AppUtils.getAppPackageName()),
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Registered on the application context while the page is at a non-zero index, and
     * unregistered at index 0 and in onDestroy.
     */
    private val alarmReceiver = object : BroadcastReceiver() {
        @SuppressLint("ClickableViewAccessibility")
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == ACTION_ALARM) {
                // Requires alarmState to hold a DataAlarm when the broadcast arrives. Any other
                // value makes this cast throw.
                val alarm = alarmClockViewModel.alarmState.value as DataAlarm
                Utils.getApp().getAudioManager()?.let { manager ->
                    val streamMaxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
                    targetVolume = alarm.alarmVolume
                    // Only the first ring saves the current stream volume. Later snooze rings keep
                    // that saved value, so close can still restore the level from before any
                    // alarm.
                    if (originalVolume == -1) {
                        originalVolume = manager.getStreamVolume(AudioManager.STREAM_ALARM)
                    }
                    // Clamps the configured volume to the stream's range. For example, with a
                    // maximum of 15, a configured 20 becomes 15 and a configured -3 becomes 0.
                    if (targetVolume < 0) {
                        targetVolume = 0
                    } else if (targetVolume > streamMaxVolume) {
                        targetVolume = streamMaxVolume
                    }
                    manager.setStreamVolume(AudioManager.STREAM_ALARM, targetVolume, AudioManager.FLAG_PLAY_SOUND)
                }
                audioPlayer.play(alarm.alarmMusic)
                if (alarm.isVibrate) {
                    vibratePattern()
                }
                // Each of the two lock-screen steps is wrapped on its own, so a failure in either
                // one still lets the UI below switch to the ringing state.
                kotlin.runCatching {
                    requireActivity().showOnLockScreen()
                }
                kotlin.runCatching {
                    wakeUpAndUnlock()
                }
                // The bed stops responding while the alarm rings. Only the close button makes it
                // clickable again.
                binding?.imgBed?.isClickable = false
                startSleepViewModel.reCheckActive(-1)
                // Marks the alarm as ringing. Because the value is non-null, the label set next is
                // not replaced by the alarm label observer.
                alarmTime = System.currentTimeMillis()
                binding?.tvSleepAlarmClose?.isVisible = true
                binding?.tvAlarmState?.text = "闹钟已响铃"
                // The snooze button is shown only when snooze is configured. If sleepMoreConfig is
                // outside the enum's index range, the array access throws inside runCatching and
                // the button stays hidden.
                if (alarm.isSleepMoreConfig) {
                    kotlin.runCatching {
                        val time = SleepMoreEnum.values()[alarm.sleepMoreConfig].value
                        binding?.tvSleepMoreMin?.let {
                            it.isVisible = true
                            it.text = "再睡${time}分钟"
                        }
                    }
                }
            }
        }
    }

    /**
     * One animator is shared by every transition. Each transition strips its listeners and cancels
     * it before reusing it.
     */
    private var valueAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
        .apply {
            duration = 500
        }

    /**
     * With PorterDuff SRC and a transparent colour, drawing replaces the destination pixels with
     * transparent ones instead of blending over them. This is what lets the visualizer's circle
     * become a hole.
     */
    val circlePaint = Paint().apply {
        color = Color.TRANSPARENT
        strokeWidth = 0F
        style = Paint.Style.FILL
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
    }


    /**
     * The launcher is registered in onCreate because the Activity Result API requires registration
     * before the fragment is started. If permission is granted, sleep tracking starts. If it is
     * denied, the user is sent to this app's system details screen to grant it there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            if (granted) {
                startSleep()
            } else {
                startActivity(Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.parse("package:${AppUtils.getAppPackageName()}")
                })
            }
        }
    }

    override fun getPageName(): String? {
        return "SleepMonitorFragment"
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initViews() {
        // Links the current sound into startSleepViewModel before any of its flows are collected
        // below.
        startSleepViewModel.addSource(musicPlayViewModel.currentSound)

        binding?.apply {

            bgClipSky.setImageDrawable(
                ClippedBitmapDrawable(
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.img_sleep_monitor
                    ),
                    Rect(78, 0, 453, 836),
                    375
                )
            )

            slideView.setOnUnlockListener {
                startSleepViewModel.reCheckActive()
                tvSleepMoreMin.isVisible = false
                // Sliding to the end ends the session: the mask closes over the slider, then
                // MaskEndAction stops monitoring and returns to the start page.
                MaskAnimationAction(this, this@SleepMonitorFragment)()
            }

            // Cuts a transparent circle out of the music visualizer
            gvMusic.drawer = { canvas, paint ->
                val saveCount = canvas.saveLayer(RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat()), null)
                canvas.drawRect(Rect(0, 0, canvas.width, canvas.height), paint)
                canvas.drawCircle(canvas.width / 2f, canvas.height / 2f, 87.dp.toFloat(), circlePaint)
                canvas.restoreToCount(saveCount)
            }

            vRewind.setDelayClickListener { }

            vForward.setDelayClickListener { }

            // The wave view follows the playing state, and is hidden and stopped whenever playback
            // is not running.
            observeFlow(musicPlayViewModel.playingState) {
                if (it) {
                    wmvMusic.isVisible = true
                    wmvMusic.startWave()
                } else {
                    wmvMusic.isVisible = false
                    wmvMusic.stopWave()
                }
            }

            // A null playingState counts as not playing, so a tap on an unknown state resumes
            // playback.
            vPause.setDelayClickListener {
                if (musicPlayViewModel.playingState.value == true) {
                    musicPlayViewModel.pausePlayback()
                    wmvMusic.stopWave()
                } else {
                    musicPlayViewModel.resumePlayback()
                    startSleepViewModel.reCheckActive()
                }
            }

            tvCatch.setDelayClickListener {
                homeViewModel.setTabState(HomeTabSelected.HELP_FALL_ASLEEP)
            }

            // Builds the menu as title-and-action pairs. While alarmTime is non-null (ringing or
            // snoozed), the alarm entry is removed so the alarm cannot be changed in the middle of
            // a ring.
            ivMenu.setDelayClickListener {
                val list = listOf(
                    getString(R.string.sleep_monitor_menu_timing) to {
                        FragmentExt.showDialogFragment(
                            DialogSleepPickFragment.newInstance(0),
                            childFragmentManager,
                            "sleep pick"
                        )
                    },
                    getString(R.string.sleep_monitor_menu_alarm) to {
                        FragmentExt.showDialogFragment(
                            DialogSleepPickFragment.newInstance(2),
                            childFragmentManager,
                            "alarm pick"
                        )
                    },
                    getString(R.string.sleep_monitor_menu_help) to {
                        FragmentExt.showDialogFragment(
                            DialogOneMessageOneButtonFragment.newInstance(
                                getString(R.string.sleep_monitor_help_content),
                                "我知道了",
                                { }
                            ),
                            childFragmentManager,
                            "help"
                        )
                    }
                ).filterTo(ArrayList()) {
                    // Entries are matched by their displayed title, so the alarm entry is found by
                    // comparing against the same string resource.
                    !(alarmTime != null && it.first == getString(R.string.sleep_monitor_menu_alarm))
                }
                FragmentExt.showDialogFragment(
                    DialogSleepMonitorMenuFragment.newInstance(list),
                    childFragmentManager,
                    "menu"
                )
            }

            tvAmbientSounds.isVisible = false

            // sleepStatus pairs "counting down" with the current sound: the bed shows once the
            // countdown has finished.
            observeFlow(startSleepViewModel.sleepStatus!!) {
                imgBed.isVisible = !it.first
            }

            // A tap on the bed only re-checks the active state. It is ignored while ringing,
            // because clickable is turned off then.
            listOf(imgBed).forEach {
                it.setDelayClickListener {
                    startSleepViewModel.reCheckActive()
                }
            }

            // First touch while the alarm is ringing turns the alarm down to 30%
            root.permanentTouchList = {
                if (!volumeBoosted && alarmTime != null) {
                    Utils.getApp().getAudioManager()?.apply {
                        setStreamVolume(
                            AudioManager.STREAM_ALARM,
                            maxOf(
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) getStreamMinVolume(AudioManager.STREAM_ALARM) else 0,
                                (getStreamVolume(AudioManager.STREAM_ALARM) * 0.3F).roundToInt()
                            ),
                            AudioManager.FLAG_PLAY_SOUND
                        )
                    }
                    // Example: with a stream volume of 10, the volume becomes max(min, round(3.0))
                    // = 3. Setting the flag keeps any later touch from reducing it again.
                    volumeBoosted = true
                }
            }

            // Snooze stops the current ring and schedules the same PendingIntent for now plus the
            // enum's minute value. For example, a value of 10 gives now + 600000 ms. alarmTime
            // moves to that future time, so the label keeps showing the snooze time.
            // originalVolume is kept for the final restore.
            tvSleepMoreMin.setDelayClickListener {
                audioPlayer.release()
                cancelVibration()
                tvSleepMoreMin.isVisible = false
                tvSleepAlarmClose.isVisible = false
                val alarm = alarmClockViewModel.alarmState.value as DataAlarm
                val nextTime = System.currentTimeMillis() +
                        DateUtils.MINUTE_IN_MILLIS * SleepMoreEnum.values()[alarm.sleepMoreConfig].value
                alarmTime = nextTime
                Utils.getApp().getAlarmManager()?.set(AlarmManager.RTC_WAKEUP, nextTime, _alarmPendingIntent)
                showAlarmTime()
                startSleepViewModel.reCheckActive()
            }

            // Close clears all ringing state and the pending alarm, then asks for the next alarm
            // time again. The cancel, vibration stop and volume restore share one runCatching, so
            // an exception in an earlier step skips the later ones.
            tvSleepAlarmClose.setDelayClickListener {
                audioPlayer.release()
                tvSleepMoreMin.isVisible = false
                tvSleepAlarmClose.isVisible = false
                alarmTime = null
                volumeBoosted = false
                binding?.imgBed?.isClickable = true
                runCatching {
                    Utils.getApp().getAlarmManager()?.cancel(_alarmPendingIntent)
                    cancelVibration()
                    Utils.getApp().getAudioManager()?.let {
                        it.setStreamVolume(AudioManager.STREAM_ALARM, originalVolume, AudioManager.FLAG_PLAY_SOUND)
                        originalVolume = -1
                    }
                }
                alarmClockViewModel.checkNextAlarmTimeMillis()
            }

            // Set when the tab changes, so the next state change is animated instead of applied directly
            var animateNext = false
            // Any change of tab or selected index sets the flag, so the next sleepStatus value
            // animates.
            val tabAndIndexFlow = homeViewModel.tabStateFlow.combine(homeViewModel.selectedIndexFlow) { tab, index ->
                tab to index
            }
            // The tab and index combination is collected only while the fragment is at least
            // STARTED.
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    tabAndIndexFlow.collect {
                        animateNext = true
                    }
                }
            }
            // Collected only while RESUMED. Each value consumes the flag, so only the first value
            // after a tab or index change is animated and later ones are applied directly.
            startSleepViewModel.sleepStatus?.let { activeFlow ->
                lifecycleScope.launch {
                    repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        activeFlow.collect {
                            if (animateNext) {
                                animateNext = false
                                animationActive(it)
                            } else {
                                initState(it)
                            }
                        }
                    }
                }
            }

            // Each sleeping value is passed to permissionRecordToggle, which is bound to this
            // binding.
            observeFlow(sleepTrendsViewModel.sleepingFlow) {
                permissionRecordToggle(this)(it)
            }

            // Each current time value is passed to timeTextUpdater, which is bound to this
            // binding.
            observeFlow(startSleepViewModel.currentTime) {
                timeTextUpdater(this)(it)
            }

            ivPermissionRecord.setDelayClickListener {
                permissionLauncher?.launch(Manifest.permission.RECORD_AUDIO)
            }

            // Schedules the alarm whenever the alarm time or the index changes, but only at index
            // 1 and only for a time still in the future. Past times are never scheduled.
            // Collection is not tied to STARTED, so it also reacts while the page is stopped.
            val alarmAndIndexFlow = combine(
                alarmClockViewModel.alarmTimeFlow,
                homeViewModel.selectedIndexFlow
            ) { time, index -> time to index }
            lifecycleScope.launch {
                alarmAndIndexFlow.collect { (time, index) ->
                    if (index == 1 && time > System.currentTimeMillis()) {
                        Utils.getApp().getAlarmManager()?.set(AlarmManager.RTC_WAKEUP, time, _alarmPendingIntent)
                    }
                }
            }

            // drop(1) skips the value that is current when collection begins, so the toast appears
            // only when sleeping later changes to true.
            observeFlow(sleepTrendsViewModel.sleepingFlow.drop(1)) {
                if (it) {
                    FragmentExt.showToastMessage(
                        this@SleepMonitorFragment,
                        "正常监测中\n正在使用麦克风监测睡眠"
                    )
                    alarmClockViewModel.checkNextAlarmTimeMillis()
                }
            }

            // drop(1) skips the index that is current at setup, so only real changes run this.
            // Index 0 tears everything down and returns. Any other index starts the timer,
            // registers the receiver and starts sleep or asks for the microphone.
            observeFlow(homeViewModel.selectedIndexFlow.drop(1)) {
                if (it == 0) {
                    alarmClockViewModel.checkNextAlarmTimeMillis()
                    kotlin.runCatching {
                        // Unregistering a receiver that is not registered throws. The error is
                        // caught and logged so the rest of the teardown still runs.
                        Utils.getApp().unregisterReceiver(alarmReceiver)
                    }.exceptionOrNull()?.let {
                        LogUtils.e(it.stackTraceToString())
                    }
                    kotlin.runCatching {
                        Utils.getApp().getAlarmManager()?.cancel(_alarmPendingIntent)
                    }.exceptionOrNull()?.let {
                        LogUtils.e(it.stackTraceToString())
                    }
                    audioPlayer.release()
                    volumeBoosted = false
                    alarmTime = null
                    Utils.getApp().getAudioManager()?.apply {
                        // -1 means the alarm never rang, so there is no saved volume to restore
                        if (this@SleepMonitorFragment.originalVolume != -1) {
                            setStreamVolume(
                                AudioManager.STREAM_ALARM,
                                this@SleepMonitorFragment.originalVolume,
                                AudioManager.FLAG_PLAY_SOUND
                            )
                        }
                        this@SleepMonitorFragment.originalVolume = -1
                    }
                    cancelVibration()
                    // The sleep timer stops last, after the alarm, player, volume and vibration
                    // are reset.
                    startSleepViewModel.stopSleepTimer()
                    return@observeFlow
                }
                // The receiver is not exported, so only broadcasts from this app reach it. From
                // Android 13, the platform overload that takes a flag is called directly.
                startSleepViewModel.sleepTimeJobStart()
                kotlin.runCatching {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        Utils.getApp().registerReceiver(
                            alarmReceiver,
                            IntentFilter().apply { addAction(ACTION_ALARM) },
                            Context.RECEIVER_NOT_EXPORTED
                        )
                    } else {
                        ContextCompat.registerReceiver(
                            Utils.getApp(),
                            alarmReceiver,
                            IntentFilter().apply { addAction(ACTION_ALARM) },
                            ContextCompat.RECEIVER_NOT_EXPORTED
                        )
                    }
                }
                // Without microphone permission, a two-button dialog is shown. Showing it,
                // rejecting it and accepting it each log a popup_event with the same page and
                // popup names. Accepting also starts the permission request.
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.RECORD_AUDIO
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    FragmentExt.showDialogFragment(
                        DialogOneMessageTwoButtonFragment.newInstance(
                            "睡眠监测功能需要您进行录音授权",
                            "暂不授权",
                            "去授权",
                            {
                                val map = hashMapOf<String, Any>(
                                    "page_name" to this::class.java.simpleName,
                                    "action" to "reject_permission",
                                    "popup_name" to "sound_collection_popup"
                                )
                                VolcanoLoggerTracker.getInstance().trackEvent("popup_event", map)
                            },
                            {
                                permissionLauncher?.launch(Manifest.permission.RECORD_AUDIO)
                                val map = hashMapOf<String, Any>(
                                    "page_name" to this::class.java.simpleName,
                                    "action" to "accept_permission",
                                    "popup_name" to "sound_collection_popup"
                                )
                                VolcanoLoggerTracker.getInstance().trackEvent("popup_event", map)
                            }
                        ),
                        childFragmentManager,
                        "request record permission"
                    )
                    val map = HashMap<String, Any>()
                    map["page_name"] = this::class.java.simpleName
                    map["action"] = "show"
                    map["popup_name"] = "sound_collection_popup"
                    VolcanoLoggerTracker.getInstance().trackEvent("popup_event", map)
                } else {
                    startSleep()
                }
            }

            // The label is updated
            // only while alarmTime is null, since ringing and snooze set their own text.
            observeFlow(alarmClockViewModel.alarmAndCurrentTimeStateFlow) { (alarmTimeMillis, currentTime) ->
                this@SleepMonitorFragment.binding?.let { currentBinding ->
                    if (alarmTime == null) {
                        // Label cases: 0 or less means no alarm is set. More than a day ahead
                        // gives the weekday followed by the not-enabled text. Within a day gives
                        // the time, for example 07:00 when it is 22:00. A time that has passed
                        // makes the view model look up the next alarm instead of writing text.
                        if (alarmTimeMillis <= 0L) {
                            currentBinding.tvAlarmState.text = "闹钟未设置"
                        } else if (alarmTimeMillis > currentTime) {
                            if (currentTime + DateUtils.DAY_IN_MILLIS < alarmTimeMillis) {
                                currentBinding.tvAlarmState.text = alarmTimeMillis.toWeekDay() + "闹钟未开启"
                            } else {
                                // If formatting throws, the Calendar fallback is used, which does
                                // not zero-pad. For example, 07:05 is shown as 7:5.
                                currentBinding.tvAlarmState.text = kotlin.runCatching {
                                    "闹钟时间" + TimeUtils.format(alarmTimeMillis, "HH:mm")
                                }.getOrElse {
                                    val calendar = newCalendar()
                                    calendar.timeInMillis = alarmTimeMillis
                                    "闹钟时间 ${calendar.get(Calendar.HOUR_OF_DAY)}:${calendar.get(Calendar.MINUTE)}"
                                }
                            }
                        } else {
                            alarmClockViewModel.checkNextAlarmTimeMillis()
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies a sleepStatus value without animation. Listeners are removed before cancel so that a
     * superseded animation's end or cancel action cannot run and overwrite this state. Scale and
     * alpha are reset because a shrink may have left the views at 0. There are four layouts: no
     * sound while counting down, no sound after the countdown, a sound while counting down, and a
     * sound after the countdown.
     */
    internal fun FragmentSleepMonitorBinding.initState(pair: Pair<Boolean, AudioConfig?>) {
        valueAnimator.removeAllUpdateListeners()
        valueAnimator.removeAllListeners()
        valueAnimator.cancel()
        arrayOf<View>(vMusic, gvMusic, tvNoMusic, tvCatch, vForward, vPause, vRewind, tvMusic, ivMusic).forEach {
            it.scaleX = 1f
            it.scaleY = 1f
            it.alpha = 1f
        }
        if (pair.second == null) {
            if (pair.first) {
                arrayOf<View>(tvMusic, gMusic, imgBed, wmvMusic, vRewind, vForward).forEach {
                    it.isVisible = false
                }
                arrayOf<View>(gNoMusic, gvMusic, vMusic).forEach {
                    it.isVisible = true
                }
                wmvMusic.stopWave()
                // In the counting-down layouts, touches anywhere on the root re-check the active
                // state. In the bed layouts, the root touch handler does nothing.
                root.onTouchLis = {
                    startSleepViewModel.reCheckActive()
                }
            } else {
                arrayOf<View>(tvMusic, wmvMusic, gNoMusic, gMusic, gvMusic, vMusic, vRewind, vForward).forEach {
                    it.isVisible = false
                }
                arrayOf(imgBed).forEach {
                    it.isVisible = true
                }
                wmvMusic.stopWave()
                root.onTouchLis = { }
                // asBitmap loads only a still frame of the bed image, so it does not animate in
                // this case.
                Glide.with(this@SleepMonitorFragment).asBitmap().load(R.drawable.gif_sleep_bed).into(imgBed)
            }
        } else if (pair.first) {
            gNoMusic.isVisible = false
            imgBed.isVisible = false
            ivMusic.isVisible = true
            root.loadViewImage(pair.second!!.coverUrl)
                .placeholder(R.drawable.ic_music_cover_default)
                .error(R.drawable.ic_music_cover_default)
                .circleCrop()
                .into(ivMusic)
            tvMusic.text = pair.second!!.title
            gMusic.isVisible = true
            gvMusic.isVisible = false
            vMusic.isVisible = true
            if (musicPlayViewModel.playingState.value == true) {
                wmvMusic.isVisible = true
                wmvMusic.startWave()
            } else {
                wmvMusic.isVisible = false
                wmvMusic.stopWave()
            }
            // For audioType 2, rewind and forward are hidden. For every other type they are shown.
            if (pair.second!!.audioType == 2) {
                vRewind.isVisible = false
                vForward.isVisible = false
            } else {
                vRewind.isVisible = true
                vForward.isVisible = true
            }
            root.onTouchLis = {
                startSleepViewModel.reCheckActive()
            }
        } else {
            wmvMusic.stopWave()
            root.onTouchLis = { }
            gNoMusic.isVisible = false
            gMusic.isVisible = false
            wmvMusic.isVisible = false
            gvMusic.isVisible = false
            vMusic.isVisible = false
            vRewind.isVisible = false
            vForward.isVisible = false
            imgBed.isVisible = true
            // The bed image animates only while music is playing. Otherwise a still frame is
            // shown.
            val manager = Glide.with(this@SleepMonitorFragment)
            val builder = if (musicPlayViewModel.playingState.value == true) {
                manager.asGif()
            } else {
                manager.asBitmap()
            }
            builder.load(R.drawable.gif_sleep_bed).into(imgBed)
            tvMusic.isSelected = false
        }
    }

    /**
     * Animated version of initState covering the same four layouts. Growing cases scale and fade
     * views from 0 to 1. Shrinking cases go from 1 to 0, and their final visibility is applied in
     * an action that runs on end or on cancel. A later call removes that action before cancelling,
     * so only an animation that is not interrupted by a new state applies it.
     */
    internal fun FragmentSleepMonitorBinding.animationActive(pair: Pair<Boolean, AudioConfig?>) {
        valueAnimator.removeAllUpdateListeners()
        valueAnimator.removeAllListeners()
        valueAnimator.cancel()
        if (pair.second == null) {
            tvMusic.isSelected = false
            if (pair.first) {
                gMusic.isVisible = false
                imgBed.isVisible = false
                wmvMusic.isVisible = false
                wmvMusic.stopWave()
                gNoMusic.isVisible = true
                vRewind.isVisible = false
                vForward.isVisible = false
                gvMusic.isVisible = true
                vMusic.isVisible = true
                root.onTouchLis = {
                    startSleepViewModel.reCheckActive()
                }
                // Pivot points depend on the gap between the alarm label and the slider. For
                // example, with slider top 600 px, label bottom 200 px and density 2, the offset
                // is (600 - 200 - 146) / 2 + 18 = 145, so vMusic.pivotY becomes 312 + 145 = 457.
                val pivotOffset = (slideView.top - tvAlarmState.bottom - 73.dp) / 2 + 9.dp
                vMusic.pivotY = (156.dp + pivotOffset).toFloat()
                gvMusic.pivotY = (114.dp + pivotOffset).toFloat()
                tvNoMusic.pivotY = (33.dp + pivotOffset).toFloat()
                tvCatch.pivotY = (pivotOffset - 36.dp).toFloat()
                valueAnimator.addUpdateListener { animator ->
                    arrayOf<View>(vMusic, gvMusic, tvNoMusic, tvCatch).forEach { view ->
                        view.scaleX = animator.animatedFraction
                        view.scaleY = animator.animatedFraction
                        view.alpha = animator.animatedFraction
                    }
                }
                valueAnimator.start()
            } else {
                wmvMusic.isVisible = false
                wmvMusic.stopWave()
                root.onTouchLis = { }
                // The bed is shown only after the no-music views have shrunk, so the two layouts
                // don't overlap while the animation runs.
                val action = {
                    gNoMusic.isVisible = false
                    gvMusic.isVisible = false
                    vMusic.isVisible = false
                    imgBed.isVisible = true
                    Glide.with(this@SleepMonitorFragment).asBitmap().load(R.drawable.gif_sleep_bed).into(imgBed)
                }
                val pivotOffset = (slideView.top - tvAlarmState.bottom - 73.dp) / 2 + 9.dp
                vMusic.pivotY = (156.dp + pivotOffset).toFloat()
                gvMusic.pivotY = (114.dp + pivotOffset).toFloat()
                tvNoMusic.pivotY = (33.dp + pivotOffset).toFloat()
                tvCatch.pivotY = (pivotOffset - 36.dp).toFloat()
                valueAnimator.addUpdateListener { animator ->
                    arrayOf<View>(vMusic, gvMusic, tvNoMusic, tvCatch).forEach { view ->
                        view.scaleX = 1 - animator.animatedFraction
                        view.scaleY = 1 - animator.animatedFraction
                        view.alpha = 1 - animator.animatedFraction
                    }
                }
                valueAnimator.doOnEnd { action() }
                valueAnimator.doOnCancel { action() }
                valueAnimator.start()
            }
        } else if (pair.first) {
            gNoMusic.isVisible = false
            imgBed.isVisible = false
            ivMusic.isVisible = true
            root.loadViewImage(pair.second!!.coverUrl)
                .placeholder(R.drawable.ic_music_cover_default)
                .error(R.drawable.ic_music_cover_default)
                .circleCrop()
                .into(ivMusic)
            tvMusic.text = pair.second!!.title
            gMusic.isVisible = true
            gvMusic.isVisible = false
            vMusic.isVisible = true
            if (pair.second!!.audioType == 2) {
                vRewind.isVisible = false
                vForward.isVisible = false
            } else {
                vRewind.isVisible = true
                vForward.isVisible = true
            }
            root.onTouchLis = {
                startSleepViewModel.reCheckActive()
            }
            val pivotOffset = (slideView.top - tvAlarmState.bottom - 73.dp) / 2 + 9.dp
            vMusic.pivotY = (156.dp + pivotOffset).toFloat()
            gvMusic.pivotY = (114.dp + pivotOffset).toFloat()
            // 93.dp / 2 is integer division, so an odd pixel value loses half a pixel.
            tvMusic.pivotY = (93.dp / 2 + pivotOffset + 22.dp).toFloat()
            ivMusic.pivotY = (87.dp + pivotOffset).toFloat()
            arrayOf(vPause, vForward, vRewind).forEach {
                it.pivotY = (pivotOffset - 24.dp / 2 - 41.dp / 2).toFloat()
            }
            valueAnimator.addUpdateListener { animator ->
                arrayOf<View>(vMusic, gvMusic, vForward, vPause, vRewind, tvMusic, ivMusic).forEach { view ->
                    view.scaleX = animator.animatedFraction
                    view.scaleY = animator.animatedFraction
                    view.alpha = animator.animatedFraction
                }
            }
            // Runs after the controls have grown in. The wave starts only if music is playing.
            // Selecting tvMusic is posted so that it happens after the current frame.
            val action = {
                if (musicPlayViewModel.playingState.value == true) {
                    wmvMusic.isVisible = true
                    wmvMusic.startWave()
                } else {
                    wmvMusic.isVisible = false
                    wmvMusic.stopWave()
                }
                if (!tvMusic.isSelected) {
                    root.post { tvMusic.isSelected = true }
                }
            }
            valueAnimator.doOnEnd { action() }
            valueAnimator.doOnCancel { action() }
            valueAnimator.start()
        } else {
            wmvMusic.isVisible = false
            wmvMusic.stopWave()
            root.onTouchLis = { }
            val action = {
                gMusic.isVisible = false
                gvMusic.isVisible = false
                vMusic.isVisible = false
                vRewind.isVisible = false
                vForward.isVisible = false
                imgBed.isVisible = true
                val manager = Glide.with(this@SleepMonitorFragment)
                val builder = if (musicPlayViewModel.playingState.value == true) {
                    manager.asGif()
                } else {
                    manager.asBitmap()
                }
                builder.load(R.drawable.gif_sleep_bed).into(imgBed)
                tvMusic.isSelected = false
            }
            val pivotOffset = (slideView.top - tvAlarmState.bottom - 73.dp) / 2 + 9.dp
            vMusic.pivotY = (156.dp + pivotOffset).toFloat()
            gvMusic.pivotY = (114.dp + pivotOffset).toFloat()
            tvMusic.pivotY = (93.dp / 2 + pivotOffset + 22.dp).toFloat()
            ivMusic.pivotY = (87.dp + pivotOffset).toFloat()
            arrayOf(vPause, vForward, vRewind).forEach {
                it.pivotY = (pivotOffset - 24.dp / 2 - 41.dp / 2).toFloat()
            }
            valueAnimator.addUpdateListener { animator ->
                arrayOf<View>(vMusic, gvMusic, vForward, vPause, vRewind, tvMusic, ivMusic).forEach { view ->
                    view.scaleX = 1 - animator.animatedFraction
                    view.scaleY = 1 - animator.animatedFraction
                    view.alpha = 1 - animator.animatedFraction
                }
            }
            valueAnimator.doOnEnd { action() }
            valueAnimator.doOnCancel { action() }
            valueAnimator.start()
        }
    }

    /**
     * The timer is stopped here and restarted in onPageShow, so it only ticks while the page is
     * showing.
     */
    override fun onPageStop() {
        super.onPageStop()
        startSleepViewModel.stopSleepTimer()
    }

    /**
     * Wrapped because the receiver is registered only at a non-zero index and may not be
     * registered when the fragment is destroyed.
     */
    override fun onDestroy() {
        kotlin.runCatching {
            Utils.getApp().unregisterReceiver(alarmReceiver)
        }
        super.onDestroy()
    }

    /**
     * On return to the page, tracking restarts by itself only when the page is at index 1,
     * tracking is not already running and microphone permission is already granted.
     */
    override fun onPageShow() {
        super.onPageShow()

        if (sleepTrendsViewModel.sleepingFlow.value != true && homeViewModel.selectedIndexFlow.value == 1 &&
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startSleep()
        }
        startSleepViewModel.sleepTimeJobStart()
    }

    /**
     * Does nothing if already sleeping. After starting tracking, the first start for a user shows
     * the placement hint and records it. Every later start shows DialogPowerAttentionFragment
     * instead.
     */
    internal fun startSleep() {
        if (sleepTrendsViewModel.sleepingFlow.value == true) {
            return
        }
        sleepTrendsViewModel.startSleep()
        val data = powerShowStateFrom.get(UserConstants.userData?.userId?.toString() ?: "")
        if (data == true) {
            FragmentExt.showDialogFragment(DialogPowerAttentionFragment.newInstance(3000L), childFragmentManager, "power attention")
        } else {
            FragmentExt.showDialogFragment(
                DialogOneMessageOneButtonFragment.newInstance(
                    "请保持手机电量充足\n放置距离50cm~80cm为宜",
                    "我知道了",
                    { }
                ), childFragmentManager, "power attention")
            powerShowStateFrom.set(UserConstants.userData?.userId?.toString() ?: "", true)
        }
    }

    /**
     * Requires alarmTime to be non-null. The snooze handler sets it just before calling this. It
     * uses the same unpadded Calendar fallback as the alarm label observer.
     */
    internal fun FragmentSleepMonitorBinding.showAlarmTime() {
        tvAlarmState.text = kotlin.runCatching {
            "闹钟时间" + TimeUtils.format(alarmTime!!, "HH:mm")
        }.getOrElse {
            val calendar = newCalendar()
            calendar.timeInMillis = alarmTime!!
            "闹钟时间 ${calendar.get(Calendar.HOUR_OF_DAY)}:${calendar.get(Calendar.MINUTE)}"
        }
    }

}
