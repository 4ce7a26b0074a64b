/*
 * A cold flow: each collector runs its own loop and gets 1 through 90, with a 10-second wait
 * before each value, 900 seconds in all.
 */
package app.sleep

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 入睡观察：每 10 秒发出一次观察序号，共 15 分钟。观察期间收集者可以抛出 CancellationException
 * 中断观察；流正常结束即视为已入睡。
 */
class SensorFlow : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        for (count in 1..OBSERVE_COUNT) {
            delay(OBSERVE_INTERVAL_MS)
            collector.emit(count)
        }
    }

    companion object {
        const val OBSERVE_INTERVAL_MS = 10_000L
        const val OBSERVE_COUNT = 90
    }
}
