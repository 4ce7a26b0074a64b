package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.AudioPageData
import kotlinx.coroutines.flow.FlowCollector

/**
 * Only a Success whose value is AudioPageData changes state, by writing it to
 * _audioPageDataLive. Failure and Loading leave the model untouched.
 */
class PageAudioDataHandler<T>(private val model: HomeViewModel): FlowCollector<BaseResponseResult<T>> {
    override suspend fun emit(value: BaseResponseResult<T>) = handleResult(result = value)

    suspend fun handleResult(result: BaseResponseResult<T>){
        when (result) {
            is BaseResponseResult.Success -> (result.value as? AudioPageData)?.let { data ->
                model._audioPageDataLive.value = data
            } ?: ClassCastException()

            is BaseResponseResult.Failure -> result.value as Throwable
            is BaseResponseResult.Loading ->  result.value as Int
        }

    }
}
