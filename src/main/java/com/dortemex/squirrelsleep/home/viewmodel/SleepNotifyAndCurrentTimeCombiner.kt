/*
 * Emits the sleep-notify time and the current time together as one pair.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import kotlinx.coroutines.flow.FlowCollector

private class SleepNotifyAndCurrentTimeCombiner {
    suspend operator fun invoke(collector: FlowCollector<Pair<Long, Long>>, sleepNotify: Long, currentTime: Long) =
        collector.emit(sleepNotify to currentTime)
}
