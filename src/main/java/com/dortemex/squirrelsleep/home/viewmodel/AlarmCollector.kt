package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.home.model.DataAlarm
import kotlinx.coroutines.flow.FlowCollector

internal class AlarmCollector(
    private val model: HomeAlarmClockViewModel,
) : FlowCollector<DataAlarm> {
    /**
     * Each emitted alarm replaces the view model's alarm flow value, so only the latest one is
     * kept.
     */
    private suspend inline fun publishAlarm(alarm: DataAlarm) {
        model.alarmFlow.value = alarm
    }

    override suspend inline fun emit(value: DataAlarm) {
        publishAlarm(value)
    }
}
