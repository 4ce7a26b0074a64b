/*
 * Consumes the response of the push device report; only a Success result has an effect beyond
 * reading its value.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.ext.JPushRegisterID
import kotlinx.coroutines.flow.FlowCollector

internal class PushJPushTokenResultHandler<T> : FlowCollector<BaseResponseResult<T>> {
    override suspend fun emit(value: BaseResponseResult<T>) {
        handleResult(value)
    }

    private suspend fun handleResult(result: BaseResponseResult<T>) {
        when (result) {
            is BaseResponseResult.Success<T> -> {
                val data = result.value
                // On Success, JPushRegisterID.setRegistrationID is called with all three arguments
                // null.
                JPushRegisterID.setRegistrationID(null, null, null)
            }
            is BaseResponseResult.Failure<T> -> {
                // Failure and Loading only cast their values to Throwable and Int; nothing else
                // follows from them.
                val message = result.value as Throwable
            }
            is BaseResponseResult.Loading -> {
                val progress = result.value as Int
            }
        }
    }
}
