/*
 * Decides after a failed load whether to try again. Cancellation or interruption ends retrying,
 * including when suppressed, and so do used-up attempts. On a retry it emits the error as a
 * Failure, waits a doubling delay, then returns true.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.SpecialDateListItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.CancellationException
import kotlin.math.pow

class RetryDecider(private val maxTimes: Int, private val retryDelay: Long, private val maxDelay: Long) {
    suspend operator fun invoke(
        collector: FlowCollector<BaseResponseResult<List<SpecialDateListItem>>>,
        error: Throwable,
        attempt: Long,
    ): Boolean {
        LogUtils.e(error.stackTraceToString())
        // if cancelled -> not
        if (error is CancellationException || error is InterruptedException) return false
        // Suppressed exceptions are checked too, so an interruption attached to another error
        // still stops retrying.
        if (error.suppressedExceptions.any { it is CancellationException }) return false
        if (error.suppressedExceptions.any { it is InterruptedException }) return false
        // if attempts used up -> not
        if (maxTimes > 0 && attempt !in 0..maxTimes - 1L) return false
        // if delay within limit or attempts bounded -> yes
        if (retryDelay * 2.0.pow(attempt.toDouble()).toInt() <= maxDelay || maxTimes > 0) {
            // Reached when attempts remain under a positive maxTimes, or when maxTimes is zero or
            // less and the delay fits under maxDelay.
            collector.emit(BaseResponseResult.Failure(error))
            // With retryDelay 500, attempts 0, 1 and 2 wait 500, 1000 and 2000 ms.
            delay(retryDelay * 2.0.pow(attempt.toDouble()).toInt())
            return true
        }
        // if delay too long -> not
        return false
    }
}
