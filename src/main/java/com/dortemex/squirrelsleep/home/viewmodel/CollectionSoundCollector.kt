/*
 * Receives sound-effect collection results from a flow and publishes successful list payloads to
 * soundsLiveData. Failure and loading results are ignored, so the previous list stays visible
 * after an error.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.GetCollectionSoundResponse
import kotlinx.coroutines.flow.FlowCollector

/**
 * 音效
 */
class CollectionSoundCollector<T>(private val model: CollectionViewModel) :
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
                        // This is an unchecked cast, so a wrong element type only shows up when an
                        // element is read.
                        this as List<GetCollectionSoundResponse>
                        // The whole list is replaced; a success payload that is not a List leaves
                        // soundsLiveData unchanged.
                        model.soundsLiveData.value = this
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
