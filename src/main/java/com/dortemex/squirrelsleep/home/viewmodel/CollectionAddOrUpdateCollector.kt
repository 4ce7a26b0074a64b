/*
 * Handles the result of adding or updating a collection: a successful map result goes to
 * collectionAddOrUpdateSuccess, then the view model reloads the collection count, while failure
 * and loading results cause no action.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.collectionAddOrUpdateSuccess
import kotlinx.coroutines.flow.FlowCollector

class CollectionAddOrUpdateCollector<T>(
    private val viewModel: CollectionViewModel
) : FlowCollector<BaseResponseResult<T>> {
    override suspend fun emit(value: BaseResponseResult<T>) {
        handleResult(value)
    }

    private fun handleResult(result: BaseResponseResult<T>) {
        when (result) {
            is BaseResponseResult.Success -> {
                if (result.value is Map<*, *>) {
                    // Generic type arguments are erased, so this cast checks only that the value
                    // is a Map, not that its keys are Long and its values String.
                    collectionAddOrUpdateSuccess(result.value as Map<Long, String>)
                    viewModel.getCollectionCount()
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
