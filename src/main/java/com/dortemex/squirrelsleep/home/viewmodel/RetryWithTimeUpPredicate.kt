/*
 * Decides whether a failed upstream should be retried. It logs the cause and refuses when the
 * cause, or any exception suppressed by it, is a cancellation or an interruption. Otherwise it
 * emits the cause as a Failure, waits an exponentially growing delay and returns true. A positive
 * maxTimes caps the attempts, and zero or less sets no cap.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import java.util.concurrent.CancellationException
import kotlin.math.pow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

suspend fun <T> retryWithTimeUpPredicate(
    maxTimes: Int,
    delayDurationMillis: Long,
    exponentialBackoffMaxDelayMillis: Long,
    collector: FlowCollector<BaseResponseResult<T>>,
    cause: Throwable,
    attempt: Long
): Boolean {
    LogUtils.e(cause.stackTraceToString())
    if (cause is CancellationException || cause is InterruptedException) {
        return false // Do not retry for cancellation or interruption
    } else {
        val causes = cause.suppressedExceptions
        if (causes.any { it is CancellationException }) {
            return false
        }
        if (causes.any { it is InterruptedException }) {
            return false
        }
    }
    if (maxTimes > 0) {
        // Attempts count from zero, so with maxTimes = 3 attempts 0, 1 and 2 are retried and
        // attempt 3 returns false.
        if (attempt in 0..<maxTimes) {
            if (
                delayDurationMillis * 2.0.pow(attempt.toDouble()).toInt()
                > exponentialBackoffMaxDelayMillis && maxTimes <= 0
            ) {
                return false
            }
            collector.emit(BaseResponseResult.Failure(cause))
            // The wait doubles with each attempt: with delayDurationMillis = 500, attempts 0, 1
            // and 2 wait 500, 1000 and 2000 ms, after the collector has seen the failure.
            delay(delayDurationMillis * 2.0.pow(attempt.toDouble()).toInt())
        } else {
            return false
        }
    } else {
        if (
            delayDurationMillis * 2.0.pow(attempt.toDouble()).toInt()
            > exponentialBackoffMaxDelayMillis && maxTimes <= 0
        ) {
            return false
        }
        collector.emit(BaseResponseResult.Failure(cause))
        delay(delayDurationMillis * 2.0.pow(attempt.toDouble()).toInt())
    }
    return true // Retry for all other exceptions
}
