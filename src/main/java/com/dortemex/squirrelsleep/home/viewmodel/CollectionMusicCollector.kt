/*
 * Receives music collection results from a flow and forwards successful list payloads to the view
 * model's collectionsLiveData. Failure and loading results are ignored. emit delegates to
 * handleResponse, so an instance can be passed straight to a flow's collect call.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.GetCollectionResponse
import kotlinx.coroutines.flow.FlowCollector

/**
 * 音乐
 */
class CollectionMusicCollector<T>(private val model: CollectionViewModel) :
    FlowCollector<BaseResponseResult<T>> {
    override suspend fun emit(value: BaseResponseResult<T>) {
        handleResponse(result = value)
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun handleResponse(result: BaseResponseResult<T>) {
        when (result) {
            is BaseResponseResult.Success -> {
                with(receiver = result.value) {
                    if (this is List<*>) {
                        // The cast is unchecked, so element types are not verified here. A list of
                        // another type would only fail when one of its elements is read.
                        this as List<GetCollectionResponse>
                        // The whole list is replaced, so observers of collectionsLiveData get the
                        // full collection each time.
                        model.collectionsLiveData.value = this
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
