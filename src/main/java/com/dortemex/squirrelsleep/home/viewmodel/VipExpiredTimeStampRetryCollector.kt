/*
 * Wraps another collector and forwards every non-Failure result to it unchanged. For a Failure it
 * throws the wrapped Throwable, so the error surfaces as an exception to whatever is collecting
 * this flow.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import kotlinx.coroutines.flow.FlowCollector

internal class VipExpiredTimeStampRetryCollector<T>(
    private val collector: FlowCollector<BaseResponseResult<T>>
) :
    FlowCollector<BaseResponseResult<T>> {
    override suspend fun emit(value: BaseResponseResult<T>) {
        when (value) {
            // Rethrow failures so the upstream retry can handle them
            is BaseResponseResult.Failure -> throw value.value as Throwable

            else -> collector.emit(value)
        }
    }

}
