/*
 * Holds a wake alarm and a sleep reminder, each read and written through its own MMKVValueDelegate
 * with built-in defaults, and turns each into the epoch millisecond of its next trigger.
 * nextTriggerMillis picks the start of the trigger day from the repeat mode; the check methods add
 * the set minute of day and publish the result to alarmTimeFlow or sleepNotifyTimeFlow, using -2
 * for off and -1 for no next time. The legal-working-days mode reads specialDates, which is
 * fetched for the current year by loadDateYear, and the checks wait for that fetch only when that
 * mode is chosen. A once-per-second ticker, started and stopped by the caller, pushes the time
 * into currentTime, which is combined with each next-time flow into (next, now) pairs.
 * Initializers and init blocks run in textual order, so the second init block starts its checks
 * only after every flow exists.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import android.media.AudioManager
import android.os.Build
import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.core.ext.AudioCachePath
import com.dortemex.squirrelsleep.core.ext.MMKVValueDelegate
import com.dortemex.squirrelsleep.core.ext.TimeUtils
import com.dortemex.squirrelsleep.core.ext.getAudioManager
import com.dortemex.squirrelsleep.core.ext.newCalendar
import com.dortemex.squirrelsleep.core.ext.dayOfWeek
import com.dortemex.squirrelsleep.core.ext.dayStartMillis
import com.dortemex.squirrelsleep.core.ext.registerJob
import com.dortemex.squirrelsleep.core.ext.retryWithTimeUp
import com.dortemex.squirrelsleep.core.ext.yearOf
import com.dortemex.squirrelsleep.home.model.DataAlarm
import com.dortemex.squirrelsleep.home.model.DataSleepNotify
import com.dortemex.squirrelsleep.home.model.SpecialDateListItem
import com.dortemex.squirrelsleep.home.repository.AppConfigRepository
import com.dortemex.squirrelsleep.home.viewmodel.changeAlarmConfigState as applyAlarmConfigState
import com.dortemex.squirrelsleep.home.viewmodel.changeSleepNotifyState as applySleepNotifyState
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.isActive

/**
 * 闹钟相关的viewmodel
 * 闹钟、唤醒通知、时间戳状态、下一次的预设时间戳状态监听
 *
 */
@HiltViewModel
class HomeAlarmClockViewModel @Inject constructor(
    private val appConfigRepository: AppConfigRepository
) : BaseViewModel() {

    /**
     * 每日的年数据
     */
    internal var specialDates: List<SpecialDateListItem>? = null

    /**
     * The default alarm time 7 * 60 + 30 = 450 is 07:30 as minutes after midnight, the unit that
     * alarmTimeInMin is compared in below.
     */
    private val alarmStore = MMKVValueDelegate("_key_of_alarm_", DataAlarm(
        false,
        7 * 60 + 30,
        1,
        0,
        //默认唤醒音量
        try {
            // getStreamMinVolume exists only from API 28. The volume is never below 3, and it
            // becomes 3 when the audio manager is null (0 is raised to 3) or when the lookup
            // throws.
            if (Build.VERSION.SDK_INT >= 28) {
                maxOf(3,
                    Utils.getApp().getAudioManager()?.getStreamMinVolume(AudioManager.STREAM_ALARM) ?: 0
                )
            } else 3
        } catch (t: Throwable) {
            3
        },
        defaultRingPath,
        "节奏闹钟1",
        true,
        true,
        0
    ))

    /**
     * 闹钟时间
     */
    internal var alarm by alarmStore

    /**
     * The default reminder time 22 * 60 + 30 = 1350 is 22:30.
     */
    private val sleepNotifyStore = MMKVValueDelegate(
        "_key_of_sleep_notify_",
        DataSleepNotify(
            false,
            22 * 60 + 30,
            1,
            0,
            defaultRingPath,
            "节奏闹钟1"
        )
    )

    /**
     * 睡眠闹钟时间
     */
    internal var sleepNotify by sleepNotifyStore

    /**
     * This runs before alarmFlow and sleepNotifyFlow are initialized, so those flows start from
     * the already corrected day modes.
     */
    init {
        loadDateYear()
        //未设置重复模式时默认为1
        if (alarm.alarmDayMode == 0) {
            alarm = alarm.copy(alarmDayMode = 1)
        }
        if (sleepNotify.alarmDayMode == 0) {
            sleepNotify = sleepNotify.copy(alarmDayMode = 1)
        }
    }

    /**
     * The null check runs inside the coroutine, so it sees the state when the coroutine runs. The
     * job is returned so that callers can join it before they need the list.
     */
    private fun loadDateYear(): Job {
        val job = launch {
            //已加载则不重复请求
            if (specialDates != null) {
                return@launch
            }
            // Only the current year's dates are requested; days outside that list fall back to the
            // weekday rule in nextTriggerMillis.
            BaseResponseResult.handleBaseResponse(
                appConfigRepository.getSpecialDateList(System.currentTimeMillis().yearOf)
                    .retryWithTimeUp()
            ) {
                specialDates = it
            }
        }
        job.registerJob()
        return job
    }

    private var currentTimeFlow: MutableStateFlow<Long> = MutableStateFlow(System.currentTimeMillis())
    val currentTime: StateFlow<Long> = currentTimeFlow

    internal val alarmFlow = MutableStateFlow(alarm)
    val alarmState: StateFlow<DataAlarm> = alarmFlow

    internal val sleepNotifyFlow = MutableStateFlow(sleepNotify)
    val sleepNotifyState: StateFlow<DataSleepNotify> = sleepNotifyFlow

    /**
     * -2 matches the "off" sentinel until the first check publishes a real value.
     */
    val alarmTimeFlow = MutableStateFlow(-2L)
    val sleepNotifyTimeFlow = MutableStateFlow(-2L)

    /**
     * The pair is ordered (next trigger time, now), which is the reverse of the argument order to
     * combine.
     */
    var alarmAndCurrentTimeStateFlow: Flow<Pair<Long, Long>> =
        combine(currentTime, alarmTimeFlow) { current, alarmTime -> Pair(alarmTime, current) }

    var sleepNotifyAndCurrentTimeStateFlow: Flow<Pair<Long, Long>> =
        combine(currentTime, sleepNotifyTimeFlow) { current, sleepNotifyTime -> Pair(sleepNotifyTime, current) }

    init {
        launch {
            // Joining first lets a legal-working-days check search against the loaded list instead
            // of falling back to the raw start day.
            loadDateYear().join()
            checkNextAlarmTimeMillis()
            checkNextSleepNotifyTimeMillis()
        }
    }

    /**
     * 传入时分计算下一次睡眠提醒时间戳
     * @param currentTime 时间戳毫秒
     * @param allMin 当天的总分钟数
     * @return 下一次的时间戳，没有则返回-1
     */
    fun nextSleepNotifyTime(currentTime: Long, allMin: Int): Long {
        // Unlike the check methods, this ignores hasAwakeAlarm and returns the value instead of
        // publishing it. Long.MAX_VALUE as the once limit makes ONCE mode always yield a day.
        // Example: allMin 1350 at local 23:00 (minute 1380 ≥ 1350) searches from tomorrow, giving
        // tomorrow's day start + 81,000,000 ms.
        val nextTG =
            if ((currentTime + newCalendar().timeZone.getOffset(currentTime)) / 60 / 1000 % (24 * 60) >= allMin) {
                nextTriggerMillis(
                    sleepNotify.alarmDayMode,
                    sleepNotify.alarmDays,
                    Long.MAX_VALUE,
                    currentTime + 24 * 3600 * 1000
                )
            } else {
                nextTriggerMillis(
                    sleepNotify.alarmDayMode,
                    sleepNotify.alarmDays,
                    Long.MAX_VALUE,
                    currentTime
                )
            }
        // A non-positive day start means no trigger, so the minutes are not added to -1.
        return if (nextTG > 0) {
            nextTG + (allMin * 60 * 1000)
        } else -1
    }

    /**
     * 检测睡眠提醒
     * 1. 若当前时间已经 >= 提醒时间，则进行下一轮时间计算，否则默认下一次提醒时间
     * 2. 默认不提醒
     * */
    fun checkNextSleepNotifyTimeMillis(currentTime: Long = System.currentTimeMillis()) {
        launch {
            if (specialDates == null) {
                val job = loadDateYear()
                // No other mode reads specialDates, so for those modes the fetch goes on in the
                // background without delaying the result.
                if (sleepNotify.alarmDayMode == SleepAlarmDayConfigEnum.LEGAL_WORKING_DAYS.value) {
                    job.join()
                }
            }

            //未启用或自定义无有效选择天数时为-2，没有下一次时为-1
            if (!sleepNotify.hasAwakeAlarm || (sleepNotify.alarmDayMode == SleepAlarmDayConfigEnum.CUSTOM_CONFIG.value && sleepNotify.alarmDays == 0) ||
                //闹钟设定的即时时间已过
                (sleepNotify.alarmDayMode == SleepAlarmDayConfigEnum.ONCE.value && currentTime > sleepNotify.onceLongTime)
            ) {
                sleepNotifyTimeFlow.value = -2
                return@launch
            }

            // Local minute of day from the zone offset in effect at currentTime. Example: at UTC+8, 23:00 UTC is 07:00
            // local, which is 420. If that is at or past the set minute, today's slot is gone, so
            // the search starts tomorrow.
            if ((currentTime + newCalendar().timeZone.getOffset(currentTime)) / 60 / 1000 % (24 * 60) >= sleepNotify.alarmTimeInMin) {
                // onceLongTime caps ONCE mode: the day start must not be later than it, or -1 is
                // published.
                val nextTG = nextTriggerMillis(
                    sleepNotify.alarmDayMode,
                    sleepNotify.alarmDays,
                    sleepNotify.onceLongTime,
                    currentTime + 24 * 3600 * 1000
                )
                sleepNotifyTimeFlow.value = if (nextTG > 0) {
                    nextTG + (sleepNotify.alarmTimeInMin * 60 * 1000)
                } else -1
            } else {
                val nextTG = nextTriggerMillis(
                    sleepNotify.alarmDayMode,
                    sleepNotify.alarmDays,
                    sleepNotify.onceLongTime,
                    currentTime
                )
                sleepNotifyTimeFlow.value = if (nextTG > 0) {
                    nextTG + (sleepNotify.alarmTimeInMin * 60 * 1000)
                } else -1
            }
        }
    }

    /**
     * 计算下一个闹钟的日期时间戳
     */
    fun nextTriggerMillis(
        mode: Int,
        days: Int,
        mLong: Long,
        fromMills: Long
    ): Long {
        //返回结果默认不闹钟
        var nextTriggerMillis = -1L

        // Any mode that matches no branch, including CUSTOM_CONFIG with no days selected, returns
        // the default of -1.
        when {
            mode == SleepAlarmDayConfigEnum.ONCE.value -> {
                // With fromMills moved one day forward because today's time has passed, a once
                // time set for today falls below this day start and gives -1.
                val triTime = fromMills.dayStartMillis
                if (triTime <= mLong) {
                    nextTriggerMillis = triTime
                }
            }
            mode == SleepAlarmDayConfigEnum.EVERY_DAY.value -> {
                nextTriggerMillis = fromMills.dayStartMillis
            }
            // The weekend shift is added to the day start, so it lands on Monday at 00:00.
            // Example: Saturday's start plus 172,800,000 ms is Monday's start.
            mode == SleepAlarmDayConfigEnum.ONE_2_FIVE.value -> {
                nextTriggerMillis = fromMills.dayStartMillis

                //DayOfWeek的值是从零开始的整数值，以星期日的值为 0
                when (fromMills.dayOfWeek) {
                    0 -> nextTriggerMillis += 1 * 24 * 3600 * 1000 //以星期日的值为 0
                    6 -> nextTriggerMillis += 2 * 24 * 3600 * 1000
                }
            }
            mode == SleepAlarmDayConfigEnum.LEGAL_WORKING_DAYS.value -> {
                // The one-day step back makes the first pass of the loop test the day of fromMills
                // itself.
                var reliableTime: Long = fromMills
                if (specialDates != null) {
                    reliableTime -= 24 * 3600 * 1000
                    do {
                        reliableTime += 24 * 3600 * 1000
                        // This date string must use the same "yyyy-MM-dd" pattern as
                        // exceptionDate, or no listed date will match.
                        val reliableTimeDate = TimeUtils.format(reliableTime, "yyyy-MM-dd")
                        val findSpecilDate =
                            specialDates?.firstOrNull { it.exceptionDate == reliableTimeDate }
                        // A listed date overrides the weekday rule: dateFlag 1 marks a working
                        // day, and any other flag marks a day off, even on a weekday.
                        val reliableTimeIsWorkday = if (findSpecilDate != null) {
                            findSpecilDate.dateFlag == 1
                        } else {
                            !((reliableTime.dayOfWeek) in arrayOf(0, 6))
                        }
                        if (reliableTimeIsWorkday) {
                            break
                        }
                    } while (true)
                }
                // When specialDates is null the loop is skipped, so the day of fromMills is used
                // whether or not it is a working day.
                nextTriggerMillis = reliableTime.dayStartMillis
            }
            // Bit n of days selects dayOfWeek n, with bit 0 for Sunday. The search goes from today
            // through Saturday, then wraps around from Sunday to yesterday.
            mode == SleepAlarmDayConfigEnum.CUSTOM_CONFIG.value && days != 0 -> {
                val cweek = fromMills.dayOfWeek
                ((cweek..6).find {
                    (1 shl it) and days != 0
                } ?: (0 until cweek).find {
                    ( 1 shl it) and days != 0
                })?.let {
                    // Example: days = 2 (Monday only) on a Wednesday (cweek 3) finds 1 in the wrap
                    // search, and (1 + 7 − 3) % 7 = 5 days later is the next Monday. A selected
                    // today gives 0 days.
                    nextTriggerMillis =
                        (fromMills + (it + 7 - cweek) % 7 * 1000 * 3600 * 24).dayStartMillis
                }
            }
        }

        return nextTriggerMillis
    }

    companion object {
        val sleepAudioPath by AudioCachePath

        /**
         * Both defaults use this file as their ringtone.
         */
        val defaultRingPath = "$sleepAudioPath${File.separator}ring${File.separator}ring_default.mp3"
    }

    fun changeAlarmConfigState(
        hasAwakeAlarm: Boolean? = null,
        alarmTimeInMin: Int? = null,
        alarmDayMode: Int? = null,
        alarmDays: Int? = null,
        alarmVolume: Int? = null,
        alarmMusic: String? = null,
        alarmMusicTitle: String? = null,
        isVibrate: Boolean? = null,
        isSleepMoreConfig: Boolean? = null,
        sleepMoreConfig: Int? = null
    ) {
        // A null argument keeps the stored value (ChangeAlarmConfigState.kt).
        launch {
            // The alias points to the imported top-level function; an unqualified call here would
            // resolve to this member and call itself.
            applyAlarmConfigState(
                hasAwakeAlarm, alarmTimeInMin, alarmDayMode, alarmDays, alarmVolume,
                alarmMusic, alarmMusicTitle, isVibrate, isSleepMoreConfig, sleepMoreConfig
            )
        }
    }

    fun changeSleepNotifyState(
        hasAwakeAlarm: Boolean? = null,
        alarmTimeInMin: Int? = null,
        alarmDayMode: Int? = null,
        alarmDays: Int? = null,
        alarmMusic: String? = null,
        alarmMusicTitle: String? = null
    ) {
        launch {
            // Same alias reason as in changeAlarmConfigState; each argument is passed on in the
            // order it is declared.
            applySleepNotifyState(hasAwakeAlarm, alarmTimeInMin, alarmDayMode, alarmDays, alarmMusic, alarmMusicTitle)
        }
    }

    /**
     * 计算下一次的闹钟时间戳
     * @param currentTime 时间戳毫秒
     * @param allMin 当天的总分钟数
     * @return 下一次的时间戳，没有则返回-1
     */
    fun nextAlarmTime(currentTime: Long, allMin: Int): Long {
        // Mirrors nextSleepNotifyTime but reads alarm's day mode and days.
        val nextTG =
            if ((currentTime + newCalendar().timeZone.getOffset(currentTime)) / 60 / 1000 % (24 * 60) >= allMin) {
                nextTriggerMillis(
                    alarm.alarmDayMode,
                    alarm.alarmDays,
                    Long.MAX_VALUE,
                    currentTime + 24 * 3600 * 1000
                )
            } else {
                nextTriggerMillis(
                    alarm.alarmDayMode,
                    alarm.alarmDays,
                    Long.MAX_VALUE,
                    currentTime
                )
            }
        return if (nextTG > 0) {
            nextTG + (allMin * 60 * 1000)
        } else -1
    }

    /**
     * 检测闹钟
     * 1. 若当前时间已经 >= 闹钟时间，则进行下一轮时间计算，否则默认下一次闹钟时间
     * 2. 默认不闹钟
     * */
    fun checkNextAlarmTimeMillis(currentTime: Long = System.currentTimeMillis()) {
        launch {
            if (specialDates == null) {
                val job = loadDateYear()
                if (alarm.alarmDayMode == SleepAlarmDayConfigEnum.LEGAL_WORKING_DAYS.value) {
                    job.join()
                }
            }

            //未启用或自定义无有效选择天数时为-2，没有下一次时为-1
            if (!alarm.hasAwakeAlarm || (alarm.alarmDayMode == SleepAlarmDayConfigEnum.CUSTOM_CONFIG.value && alarm.alarmDays == 0) ||
                //闹钟设定的即时时间已过
                (alarm.alarmDayMode == SleepAlarmDayConfigEnum.ONCE.value && currentTime > alarm.onceLongTime)
            ) {
                alarmTimeFlow.value = -2
                return@launch
            }

            // Same local minute-of-day test as the sleep reminder check: once today's set minute
            // has passed, the search starts one day later.
            if ((currentTime + newCalendar().timeZone.getOffset(currentTime)) / 60 / 1000 % (24 * 60) >= alarm.alarmTimeInMin) {
                val nextTG = nextTriggerMillis(
                    alarm.alarmDayMode,
                    alarm.alarmDays,
                    alarm.onceLongTime,
                    currentTime + 24 * 3600 * 1000
                )
                alarmTimeFlow.value = if (nextTG > 0) {
                    nextTG + (alarm.alarmTimeInMin * 60 * 1000)
                } else -1
            } else {
                val nextTG = nextTriggerMillis(
                    alarm.alarmDayMode,
                    alarm.alarmDays,
                    alarm.onceLongTime,
                    currentTime
                )
                alarmTimeFlow.value = if (nextTG > 0) {
                    nextTG + (alarm.alarmTimeInMin * 60 * 1000)
                } else -1
           }
        }
    }

    /**
     * Holds the running ticker, or null after stopAlarmTimeJob.
     */
    var alarmTimeJob : Job? = null

    fun startAlarmTimeJob() {
        // Returns early while a ticker is still running, so repeated calls never run two tickers
        // at once.
        if (this.alarmTimeJob != null && this.alarmTimeJob!!.isActive && !this.alarmTimeJob!!.isCancelled && !this.alarmTimeJob!!.isCompleted) {
            return
        }
        // Cancels any leftover job that is no longer active before it is replaced.
        this@HomeAlarmClockViewModel.alarmTimeJob?.cancel()
        this@HomeAlarmClockViewModel.alarmTimeJob = launch {
            // Both the isActive check and delay respond to cancellation, so stopAlarmTimeJob ends
            // the loop within one tick.
            while (coroutineContext.isActive) {
                // The value differs on each tick, so the StateFlow emits every second and both
                // combined flows produce a new pair.
                currentTimeFlow.value = System.currentTimeMillis()
                delay(1000)
            }
        }
    }

    fun stopAlarmTimeJob() {
        // Clearing the field makes the next start launch a new ticker.
        this@HomeAlarmClockViewModel.alarmTimeJob?.cancel()
        this@HomeAlarmClockViewModel.alarmTimeJob = null
    }
}
