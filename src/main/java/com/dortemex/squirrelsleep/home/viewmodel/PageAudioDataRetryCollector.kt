/*
 * Has the same logic as AudioEffectRetryCollector but works for any result type, so a Failure
 * escapes as an exception thrown from collect.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import kotlinx.coroutines.flow.FlowCollector

class PageAudioDataRetryCollector<T>(
    private val collector: FlowCollector<BaseResponseResult<T>>
) : FlowCollector<BaseResponseResult<T>> {

    override suspend fun emit(value: BaseResponseResult<T>) {
        // 失敗結果以例外拋出，其餘原樣轉發
        if (value is BaseResponseResult.Failure) {
            // A Failure whose value is not a Throwable throws ClassCastException here.
            throw (value.value as Throwable)
        }
        collector.emit(value)
    }
}
