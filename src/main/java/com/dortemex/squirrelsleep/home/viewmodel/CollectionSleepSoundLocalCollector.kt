/*
 * Takes the result of a local collection add-or-update query and, on success, publishes its
 * non-null entries to _addOrUpdate. Failure and loading results leave _addOrUpdate unchanged.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.CollectionAddOrUpdateRequest
import kotlinx.coroutines.flow.FlowCollector

/**
 * 收藏
 */
class CollectionSleepSoundLocalCollector<T>(private val model: CollectionViewModel) :
    FlowCollector<BaseResponseResult<T>> {

    override suspend fun emit(value: BaseResponseResult<T>) {
        handleResponse(result = value)
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun handleResponse(result: BaseResponseResult<T>) {
        when (result) {
            is BaseResponseResult.Success -> {
                with(receiver = result.value) {
                    // Only an ArrayList payload is accepted; a List of another implementation
                    // leaves _addOrUpdate unchanged.
                    if (this is ArrayList<*>) {
                        this as ArrayList<CollectionAddOrUpdateRequest?>
                        // filterNotNull builds a new list without the null slots, so [a, null, b]
                        // becomes [a, b] and observers never receive null entries.
                        model._addOrUpdate.value = this.filterNotNull()
                    }
                }
            }

            is BaseResponseResult.Failure -> {
            }

            is BaseResponseResult.Loading -> {
            }
        }
    }
}
