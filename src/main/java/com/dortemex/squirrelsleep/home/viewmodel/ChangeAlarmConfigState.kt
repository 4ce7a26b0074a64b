/*
 * Merges a partial alarm settings change into the view model's current alarm, then stores the
 * result and publishes it through AlarmCollector. Each null argument keeps the matching current
 * field, and the one-time trigger time is either carried over or recomputed.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.home.model.DataAlarm
import kotlinx.coroutines.flow.flow

internal suspend fun HomeAlarmClockViewModel.changeAlarmConfigState(
    hasAwakeAlarm: Boolean?,
    alarmTimeInMin: Int?,
    alarmDayMode: Int?,
    alarmDays: Int?,
    alarmVolume: Int?,
    alarmMusic: String?,
    alarmMusicTitle: String?,
    isVibrate: Boolean?,
    isSleepMoreConfig: Boolean?,
    sleepMoreConfig: Int?,
) {
    // The flow is cold, so its block runs once, in the calling coroutine, when collect is called
    // below; the function returns after the new alarm is published.
    flow {
        // The one-time trigger is recomputed only when a one-time alarm is selected, enabled or rescheduled
        val nextOnceTime =
            if ((alarmDayMode != SleepAlarmDayConfigEnum.ONCE.value) && (hasAwakeAlarm != true || alarm.alarmDayMode != SleepAlarmDayConfigEnum.ONCE.value) && (
                    !alarm.hasAwakeAlarm || alarm.alarmDayMode != SleepAlarmDayConfigEnum.ONCE.value || alarmTimeInMin == null || System.currentTimeMillis() >= alarm.onceLongTime
                )
            ) {
                // Kept when the mode argument is not ONCE, no stored ONCE alarm is being enabled,
                // and the stored alarm is off, not ONCE, keeps its minutes, or its trigger has
                // already passed.
                alarm.onceLongTime
            } else {
                // If no new minutes are given, the stored alarm minutes are used instead.
                nextAlarmTime(System.currentTimeMillis(), alarmTimeInMin ?: alarm.alarmTimeInMin)
            }
        val newAlarm =
            DataAlarm(
                hasAwakeAlarm ?: alarm.hasAwakeAlarm,
                alarmTimeInMin ?: alarm.alarmTimeInMin,
                alarmDayMode ?: alarm.alarmDayMode,
                alarmDays ?: alarm.alarmDays,
                alarmVolume ?: alarm.alarmVolume,
                alarmMusic ?: alarm.alarmMusic,
                alarmMusicTitle ?: alarm.alarmMusicTitle,
                isVibrate ?: alarm.isVibrate,
                isSleepMoreConfig ?: alarm.isSleepMoreConfig,
                sleepMoreConfig ?: alarm.sleepMoreConfig,
                nextOnceTime,
            )
        // Stored before emitting, so alarm already matches the published value when the collector
        // runs.
        alarm = newAlarm
        emit(newAlarm)
    }.collect(AlarmCollector(this))
}
