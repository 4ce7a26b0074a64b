/*
 * Used as a retryWhen predicate for user data loads. After logging the error, it refuses to retry
 * on cancellation or interruption, thrown or suppressed, or once the attempt number l reaches
 * maxTimes. Otherwise it emits the error downstream as a Failure, then waits before returning
 * true.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.CancellationException
import kotlin.math.pow

/**
 * 用户数据重试策略实现
 * 根据异常类型和重试次数决定是否重试
 */
class UserDataRetryPredicate(
    private val maxTimes: Int,
    private val delayMillis: Long,
    private val maxDelayMillis: Long
) : suspend (FlowCollector<BaseResponseResult<LoginUserData>>, Throwable, Long) -> Boolean {
    override suspend fun invoke(
        collector: FlowCollector<BaseResponseResult<LoginUserData>>,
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
        if (maxTimes > 0 && l !in 0..<maxTimes) {
            return false
        }
        // Applies only when maxTimes is zero or less; e.g. delayMillis 1000 and maxDelayMillis
        // 60000 stop at attempt 6, whose delay of 64000 ms exceeds the cap.
        if (delayMillis * 2.0.pow(l.toDouble()).toInt() > maxDelayMillis && maxTimes <= 0) {
            return false
        }
        collector.emit(BaseResponseResult.Failure(e))
        delay(delayMillis * 2.0.pow(l.toDouble()).toInt())
        return true
    }
}
