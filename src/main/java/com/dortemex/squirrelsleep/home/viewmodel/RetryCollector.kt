package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import kotlinx.coroutines.flow.FlowCollector

class RetryCollector<T>(private val collector: FlowCollector<BaseResponseResult<T>>) :
    FlowCollector<BaseResponseResult<T>> {
    override suspend fun emit(value: BaseResponseResult<T>) {
        when (value) {
            // A failure is thrown instead of passed on, so the retry around this flow sees it
            is BaseResponseResult.Failure -> throw value.value as Throwable
            is BaseResponseResult.Loading -> {}
            is BaseResponseResult.Success -> {}
        }
        // Only Loading and Success get here, because a Failure has already been thrown above and
        // never reaches the wrapped collector.
        collector.emit(value)
    }
}
