/*
 * Handles sleep-sound collection results from a flow. On a successful list it asks the view model
 * to download every item's sound URL and then publishes the list to _sleepFlow. A failure carrying
 * CollectionNullException clears _sleepFlow, and loading results are ignored.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.GetCollectionSleepResponse
import com.dortemex.squirrelsleep.home.throwable.SpecialCodeError
import kotlinx.coroutines.flow.FlowCollector

/**
 * 催眠
 */
class CollectionSleepSoundCollector<T>(private val model: CollectionViewModel) :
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
                        this as List<GetCollectionSleepResponse>
                        //这里得到的时候开始下载声音
                        model.downloadSleepSound(files = ArrayList<String>().also {
                            it.addAll(this.map { sleepResponse -> sleepResponse.sleepSoundUrl })
                        })
                        model._sleepFlow.value = this
                    } else if ((ClassCastException() as Throwable) is SpecialCodeError.CollectionNullException) {
                        //清空集合
                        model._sleepFlow.value = emptyList()
                    }
                }
            }

            is BaseResponseResult.Failure -> {
                // The Failure value is cast to Throwable without a check, so this branch assumes
                // that a Failure always carries an exception.
                with(receiver = result.value as Throwable) {
                    // A CollectionNullException means nothing is collected, so the list is emptied
                    // instead of keeping stale entries. Other failures leave _sleepFlow
                    // unchanged.
                    if (this is SpecialCodeError.CollectionNullException) {
                        //清空集合
                        model._sleepFlow.value = emptyList()
                    }
                }
            }

            is BaseResponseResult.Loading -> {
            }
        }
    }
}
