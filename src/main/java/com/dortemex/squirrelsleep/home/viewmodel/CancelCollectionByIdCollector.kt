/*
 * Handles the result of cancelling a collection by id: a successful result makes the view model
 * reload the collection count and then runs the caller's onSuccess callback, while failure and
 * loading results cause no action.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import kotlinx.coroutines.flow.FlowCollector

class CancelCollectionByIdCollector<T>(
    private val viewModel: CollectionViewModel,
    private val onSuccess: () -> Unit
) : FlowCollector<BaseResponseResult<T>> {
    /**
     * handleResult is not a suspend function, so emit does not suspend.
     */
    override suspend fun emit(value: BaseResponseResult<T>) {
        handleResult(value)
    }

    private fun handleResult(result: BaseResponseResult<T>) {
        when (result) {
            is BaseResponseResult.Success -> {
                if (result.value is Any?) {
                    val result = result.value
                    viewModel.getCollectionCount()
                    onSuccess()
                } else {
                    ClassCastException()
                }
            }

            is BaseResponseResult.Failure -> {
            }

            is BaseResponseResult.Loading -> {
            }

            else -> {}
        }
    }
}
