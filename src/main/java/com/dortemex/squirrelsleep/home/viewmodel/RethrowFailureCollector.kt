/*
 * Turns each Failure result into a thrown exception so retry and catch operators can act on it;
 * other results are passed to the wrapped collector unchanged.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * 异常转发收集器
 * 将失败状态转换为异常抛出
 */
class RethrowFailureCollector<T>(
    private val collector: FlowCollector<BaseResponseResult<T>>
) : FlowCollector<BaseResponseResult<T>> {
    override suspend fun emit(value: BaseResponseResult<T>) {
        if (value is BaseResponseResult.Failure) {
            throw value.value as Throwable
        }
        collector.emit(value)
    }
}
