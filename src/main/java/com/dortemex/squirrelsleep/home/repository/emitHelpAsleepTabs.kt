/*
 * Fetches the audio-effect page for a page code and emits its payload as one Success value, or
 * throws so the flow's caller sees the failure.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.GetAudioEffectResponse
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<BaseResponseResult<GetAudioEffectResponse>>.emitHelpAsleepTabs(
    audioPageRepository: AudioPageRepository, pageCode: String
) {
    audioPageRepository.audioService.getAudioEffectPage(pageCode).let { response ->
        if (response.code != 0) throw NetWorkException.ResponseCodeException(response.msg)
        // A zero code with a null or other-typed payload falls into the else branch and throws.
        if (response.data is GetAudioEffectResponse) {
            emit(BaseResponseResult.Success(response.data as GetAudioEffectResponse))
        } else {
            throw ClassCastException(response.msg)
        }
    }
}
