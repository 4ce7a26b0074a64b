package com.dortemex.squirrelsleep.home.viewmodel

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.AudioPageData
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.CancellationException
import kotlin.math.pow

/**
 * 判斷是否應該對此錯誤進行重試。
 *
 * 以下情況不重試，直接回傳 false：
 * - 錯誤本身或其 suppressed 例外為 [CancellationException] 或 [InterruptedException]
 * - maxTimes > 0 且 attempt 不在 0 until maxTimes 之間
 * - maxTimes <= 0 且退避延遲超過 maxDelay
 *
 * 否則先發射 Failure，等待 baseDelay * 2^attempt 毫秒後回傳 true。
 * attempt 從 0 開始，表示第幾次重試。
 */
internal suspend fun FlowCollector<BaseResponseResult<AudioPageData>>.retryOrFail(
    e: Throwable,
    attempt: Long,
    maxTimes: Int,
    baseDelay: Long,
    maxDelay: Long,
): Boolean {
    LogUtils.e(e.stackTraceToString())
    // Coroutine cancellation throws this same CancellationException type, so cancelled work is
    // never retried.
    if (e is CancellationException || e is InterruptedException) return false
    if (e.suppressedExceptions.any { it is CancellationException }) return false
    if (e.suppressedExceptions.any { it is InterruptedException }) return false
    // With maxTimes 3, attempts 0, 1 and 2 retry and attempt 3 stops.
    if (maxTimes > 0 && attempt !in 0L until maxTimes) return false
    if (baseDelay * 2.0.pow(attempt.toDouble()).toInt() > maxDelay && maxTimes <= 0) return false
    emit(BaseResponseResult.Failure(e))
    // Example: baseDelay 500 at attempt 3 waits 500 * 8 = 4000 ms.
    delay(baseDelay * 2.0.pow(attempt.toDouble()).toInt())
    return true
}
