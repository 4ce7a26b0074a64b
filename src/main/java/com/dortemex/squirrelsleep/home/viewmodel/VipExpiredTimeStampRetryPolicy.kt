/*
 * Decides whether a failed VIP expiry-timestamp request should be retried, given the collector,
 * the cause and the zero-based attempt number. It logs the stack trace and refuses on cancellation
 * or interruption, whether thrown directly or suppressed, and when the attempt limit or delay cap
 * is exceeded. Otherwise it emits a Failure, waits delayMillis * 2^attempt and returns true.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.GetVipExpiredTimeStampResponse
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.CancellationException
import kotlin.math.pow

private class VipExpiredTimeStampRetryPolicy(
    private val maxTimes: Int,
    private val delayMillis: Long,
    private val maxDelayMillis: Long
) {
    suspend operator fun invoke(
        collector: FlowCollector<BaseResponseResult<GetVipExpiredTimeStampResponse>>,
        cause: Throwable,
        attempt: Long
    ): Boolean {
        LogUtils.e(cause.stackTraceToString())
        // Never retry after cancellation or interruption, also when only suppressed
        if (cause is CancellationException || cause is InterruptedException) return false
        if (cause.suppressedExceptions.any { it is CancellationException }) return false
        if (cause.suppressedExceptions.any { it is InterruptedException }) return false
        if (maxTimes > 0 && attempt !in 0 until maxTimes.toLong()) return false
        // Exponential backoff, capped only when there is no retry limit
        if (delayMillis * 2.0.pow(attempt.toDouble()).toInt() > maxDelayMillis && maxTimes <= 0) return false
        collector.emit(value = BaseResponseResult.Failure(exception = cause))
        delay(timeMillis = delayMillis * 2.0.pow(attempt.toDouble()).toInt())
        return true
    }
}
