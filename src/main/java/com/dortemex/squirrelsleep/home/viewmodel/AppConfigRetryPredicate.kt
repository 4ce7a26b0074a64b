/*
 * Decides, as a retryWhen predicate, whether a failed app config load runs again. Cancellation or
 * interruption, thrown or among the suppressed exceptions, stops retrying. So does passing the
 * attempt limit or, when no limit is set, the delay cap. Otherwise it emits the error as a Failure
 * and waits delayMillis times 2 to the power of the attempt before allowing the retry.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.InitAppConfigResponse
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.CancellationException
import kotlin.math.pow

/**
 * APP配置重试策略实现
 * 根据异常类型和重试次数决定是否重试
 */
class AppConfigRetryPredicate(
    private val maxTimes: Int,
    private val delayMillis: Long,
    private val maxDelayMillis: Long
) : suspend (FlowCollector<BaseResponseResult<InitAppConfigResponse>>, Throwable, Long) -> Boolean {
    override suspend fun invoke(
        collector: FlowCollector<BaseResponseResult<InitAppConfigResponse>>,
        e: Throwable,
        l: Long
    ): Boolean {
        LogUtils.e(e.stackTraceToString())
        if (e is CancellationException) {
            return false
        }
        if (e is InterruptedException) {
            return false
        }
        if (e.suppressedExceptions.any { it is CancellationException }) {
            return false
        }
        if (e.suppressedExceptions.any { it is InterruptedException }) {
            return false
        }
        // With maxTimes 1, attempt 0 retries after 10000 ms and attempt 1 stops.
        if (maxTimes > 0 && l !in 0..<maxTimes) {
            return false
        }
        if (delayMillis * 2.0.pow(l.toDouble()).toInt() > maxDelayMillis && maxTimes <= 0) {
            return false
        }
        collector.emit(BaseResponseResult.Failure(e))
        delay(delayMillis * 2.0.pow(l.toDouble()).toInt())
        return true
    }
}
