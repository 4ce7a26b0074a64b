/*
 * Collects a response stream and, on Success only, sets UserConstants.userOaid to false; Failure
 * and Loading leave it unchanged.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.UserConstants
import kotlinx.coroutines.flow.FlowCollector

internal class UpdateOaidResultHandler<T> : FlowCollector<BaseResponseResult<T>> {
    override suspend fun emit(value: BaseResponseResult<T>) {
        handleResult(value)
    }

    private suspend fun handleResult(result: BaseResponseResult<T>) {
        when (result) {
            is BaseResponseResult.Success<T> -> {
                val data = result.value
                UserConstants.userOaid = false
            }
            is BaseResponseResult.Failure<T> -> {
                // Failure and Loading cast their values to Throwable and Int, so a value of
                // another type would throw ClassCastException during collection.
                val message = result.value as Throwable
            }
            is BaseResponseResult.Loading -> {
                val progress = result.value as Int
            }
        }
    }
}
