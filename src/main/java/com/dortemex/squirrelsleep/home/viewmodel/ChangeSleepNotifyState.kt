/*
 * Merges a partial sleep reminder change into the view model's current sleepNotify, then stores it
 * and publishes it through SleepNotifyCollector. Null arguments keep current fields, and the
 * one-time trigger is carried over or recomputed.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.home.model.DataSleepNotify
import kotlinx.coroutines.flow.flow

internal suspend fun HomeAlarmClockViewModel.changeSleepNotifyState(
    hasAwakeAlarm: Boolean?,
    alarmTimeInMin: Int?,
    alarmDayMode: Int?,
    alarmDays: Int?,
    alarmMusic: String?,
    alarmMusicTitle: String?,
) {
    // This cold flow runs once, in the caller's coroutine, during the collect call below.
    flow {
        // The one-time trigger is recomputed only when a one-time reminder is selected, enabled or rescheduled
        val nextOnceTime =
            if ((alarmDayMode != SleepAlarmDayConfigEnum.ONCE.value) && (hasAwakeAlarm != true || sleepNotify.alarmDayMode != SleepAlarmDayConfigEnum.ONCE.value) && (
                    !sleepNotify.hasAwakeAlarm || sleepNotify.alarmDayMode != SleepAlarmDayConfigEnum.ONCE.value || alarmTimeInMin == null || System.currentTimeMillis() >= sleepNotify.onceLongTime
                )
            ) {
                // Kept unless ONCE is passed as the mode, a stored ONCE reminder is enabled, or an
                // enabled ONCE reminder gets new minutes before its trigger passes.
                sleepNotify.onceLongTime
            } else {
                // If no new minutes are given, the stored reminder minutes are used.
                nextSleepNotifyTime(System.currentTimeMillis(), alarmTimeInMin ?: sleepNotify.alarmTimeInMin)
            }
        val newConfig =
            DataSleepNotify(
                hasAwakeAlarm ?: sleepNotify.hasAwakeAlarm,
                alarmTimeInMin ?: sleepNotify.alarmTimeInMin,
                alarmDayMode ?: sleepNotify.alarmDayMode,
                alarmDays ?: sleepNotify.alarmDays,
                alarmMusic ?: sleepNotify.alarmMusic,
                alarmMusicTitle ?: sleepNotify.alarmMusicTitle,
                nextOnceTime,
            )
        // Assigned before emitting, so sleepNotify matches the published value.
        sleepNotify = newConfig
        emit(newConfig)
    }.collect(SleepNotifyCollector(this))
}
