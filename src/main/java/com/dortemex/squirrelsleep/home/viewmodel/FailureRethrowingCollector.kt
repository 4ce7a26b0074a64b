/*
 * Passes results through to the wrapped collector unchanged, but throws the payload of any Failure
 * result instead of emitting it.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import kotlinx.coroutines.flow.FlowCollector

class FailureRethrowingCollector<T>(private val collector: FlowCollector<BaseResponseResult<T>>) :
    FlowCollector<BaseResponseResult<T>> {
    override suspend fun emit(value: BaseResponseResult<T>) {
        if (value is BaseResponseResult.Failure) {
            // The throw ends upstream collection, so values after a failure are never emitted.
            throw value.value as Throwable
        }
        collector.emit(value)
    }
}
