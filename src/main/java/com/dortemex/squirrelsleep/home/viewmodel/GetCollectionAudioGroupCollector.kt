/*
 * Turns each emitted repository result into an update of the view model's audio group list, so
 * readers of audioGroupsLiveData get the newest successful list, and a failure leaves the previous
 * list in place.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.GetCollectionAudioGroupResponse
import kotlinx.coroutines.flow.FlowCollector

/**
 * Publishes successful audio group lists to audioGroupsLiveData; failure and loading values are not
 * used.
 */
class GetCollectionAudioGroupCollector<T>(
    private val viewModel: CollectionViewModel
) : FlowCollector<BaseResponseResult<T>> {
    override suspend fun emit(value: BaseResponseResult<T>) {
        handleResult(value)
    }

    private fun handleResult(result: BaseResponseResult<T>) {
        when (result) {
            is BaseResponseResult.Success -> {
                if (result.value is List<*>) {
                    // Only the List type is checked, because element types are erased, so an
                    // element of another type shows up only when a reader uses it.
                    viewModel.audioGroupsLiveData.value = result.value as List<GetCollectionAudioGroupResponse>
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
