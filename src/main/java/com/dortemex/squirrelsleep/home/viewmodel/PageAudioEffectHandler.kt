/*
 * Serves as a terminal collector for audio-effect results and stores a successful
 * GetAudioEffectResponse into the view model's _audioEffectLive, while emit just delegates each
 * value to handleResult.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.GetAudioEffectResponse
import kotlinx.coroutines.flow.FlowCollector

class PageAudioEffectHandler<T>(private val model: HomeViewModel): FlowCollector<BaseResponseResult<T>> {
    override suspend fun emit(value: BaseResponseResult<T>) = handleResult(result = value)

    /**
     * Only a Success carrying GetAudioEffectResponse updates _audioEffectLive. Failure and
     * Loading leave the model unchanged.
     */
    suspend fun handleResult(result: BaseResponseResult<T>){
        // Failure and Loading only cast their payloads to Throwable and Int, so a wrongly typed
        // payload throws ClassCastException and nothing else happens.
        when (result) {
            is BaseResponseResult.Success -> (result.value as? GetAudioEffectResponse)?.let {
                model._audioEffectLive.value = it
            } ?: ClassCastException()

            is BaseResponseResult.Failure -> result.value as Throwable
            is BaseResponseResult.Loading ->  result.value as Int
        }

    }
}
