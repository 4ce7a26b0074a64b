/*
 * Feeds collection count results into the view model's _counts holder, so the latest successful
 * list replaces the previous one and a failure leaves it unchanged.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.GetCollectionCountResponse
import kotlinx.coroutines.flow.FlowCollector

/**
 * Publishes successful count lists to _counts; failure and loading values are not otherwise
 * used.
 */
class GetCollectionCountCollector<T>(
    private val viewModel: CollectionViewModel
) : FlowCollector<BaseResponseResult<T>> {
    override suspend fun emit(value: BaseResponseResult<T>) {
        handleResult(value)
    }

    private fun handleResult(result: BaseResponseResult<T>) {
        when (result) {
            is BaseResponseResult.Success -> {
                if (result.value is List<*>) {
                    // Only the List type is checked, because element types are erased, so a wrong
                    // element type fails only when an element is read.
                    viewModel._counts.value = result.value as List<GetCollectionCountResponse>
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
