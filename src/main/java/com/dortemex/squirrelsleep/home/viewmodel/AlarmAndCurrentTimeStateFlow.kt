/*
 * Emits an alarm time and the current time together as one pair into a flow collector.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<Pair<@ParameterName(name = "alarmTime") Long, @ParameterName(name = "currentTime") Long>>.emitAlarmAndCurrentTime(alarmTime: Long, currentTime: Long) {
    emit(Pair(alarmTime, currentTime))
}
