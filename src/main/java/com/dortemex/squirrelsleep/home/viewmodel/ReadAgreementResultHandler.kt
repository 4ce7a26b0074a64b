/*
 * Handles the response to submitting the agreement; a Success result calls
 * callSetReadAgreement(false) on the model, while Failure and Loading results produce no further
 * effect.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import kotlinx.coroutines.flow.FlowCollector

internal class ReadAgreementResultHandler<T>(private val model: SplashViewModel) :
    FlowCollector<BaseResponseResult<T>> {
    override suspend fun emit(value: BaseResponseResult<T>) {
        handleResult(value)
    }

    private suspend fun handleResult(result: BaseResponseResult<T>) {
        when (result) {
            is BaseResponseResult.Success<T> -> {
                val data = result.value
                // Runs only after the submission reply succeeds, passing false where
                // ReadAgreementPrivacyAction passed true before submitting.
                model.callSetReadAgreement(false)
            }
            is BaseResponseResult.Failure<T> -> {
                val message = result.value as Throwable
            }
            is BaseResponseResult.Loading -> {
                val progress = result.value as Int
            }
        }
    }
}
