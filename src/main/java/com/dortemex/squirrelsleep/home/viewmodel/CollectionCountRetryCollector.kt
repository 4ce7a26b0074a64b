/*
 * Wraps another collector: a Failure result is thrown as its Throwable, which ends collection, and
 * every other result is passed to the wrapped collector.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import kotlinx.coroutines.flow.FlowCollector

class CollectionCountRetryCollector<T>(
    private val collector: FlowCollector<BaseResponseResult<T>>
) : FlowCollector<BaseResponseResult<T>> {
    override suspend fun emit(value: BaseResponseResult<T>) {
        if (value is BaseResponseResult.Failure) {
            throw value.value as Throwable
        } else {
            collector.emit(value)
        }
    }
}
