/*
 * Turns a sound-effect result into callbacks. A success carrying GetCollectionSoundResponse
 * refreshes the collection count and then passes collectionSoundId to onSuccess. Any other success
 * value, or a failure, calls onError with a message. Loading is ignored.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.GetCollectionSoundResponse
import kotlinx.coroutines.flow.FlowCollector

/** 音效结果收集器 */
class SoundEffectResultCollector<T>(
        private val viewModel: CollectionViewModel,
        private val onSuccess: (collectionSoundId: Long) -> Unit,
        private val onError: (message: String) -> Unit
) : FlowCollector<BaseResponseResult<T>> {

    override suspend fun emit(value: BaseResponseResult<T>) {
        when (value) {
            is BaseResponseResult.Success -> {
                when (value.value) {
                    is GetCollectionSoundResponse -> {
                        val resultValue = value.value as GetCollectionSoundResponse
                        // The count refresh is requested before onSuccess runs.
                        viewModel.getCollectionCount()
                        onSuccess(resultValue.collectionSoundId)
                    }

                    else -> {
                        // A ClassCastException built without arguments has a null message, so
                        // onError receives an empty string.
                        onError(ClassCastException().message ?: "")
                    }
                }
            }

            is BaseResponseResult.Failure -> {
                // The failure value must be a Throwable, or this cast throws instead of calling
                // onError.
                onError((value.value as Throwable).message ?: "")
            }

            is BaseResponseResult.Loading -> {
            }
        }
    }
}
