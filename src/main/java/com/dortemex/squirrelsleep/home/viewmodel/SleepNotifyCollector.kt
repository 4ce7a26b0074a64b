package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.home.model.DataSleepNotify
import kotlinx.coroutines.flow.FlowCollector

internal class SleepNotifyCollector(
    private val model: HomeAlarmClockViewModel,
) : FlowCollector<DataSleepNotify> {
    /**
     * Each emitted reminder replaces the view model's sleep-notify flow value, so only the latest
     * one is observed.
     */
    private suspend inline fun publishSleepNotify(notify: DataSleepNotify) {
        model.sleepNotifyFlow.value = notify
    }

    override suspend inline fun emit(value: DataSleepNotify) {
        publishSleepNotify(value)
    }
}
