package com.dortemex.squirrelsleep.home.ui.startsleep

import kotlinx.coroutines.flow.FlowCollector

/**
 * 开始睡眠, sleepState 为 1 时向下游发送时间
 */
val elapsedTimeCollector: suspend FlowCollector<Long>.(time: Long, sleepState: Int) -> Unit = { time, sleepState ->
    if (sleepState == 1) {
        //睡眠中
        emit(time)
    }
}
