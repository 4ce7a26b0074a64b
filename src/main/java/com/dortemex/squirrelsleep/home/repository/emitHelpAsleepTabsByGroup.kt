/*
 * Fetches the audio-effect page for a page code and a possibly null group id, then emits the
 * payload as one Success value or throws.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.GetAudioEffectResponse
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<BaseResponseResult<GetAudioEffectResponse>>.emitHelpAsleepTabsByGroup(
    audioPageRepository: AudioPageRepository,
    pageCode: String,
    groupId: Long?
) {
    audioPageRepository.audioService.getAudioEffectPageByGroup(pageCode, groupId).let { response ->
        if (response.code != 0)
            throw NetWorkException.ResponseCodeException(response.msg)

        // The type check guards the cast. A missing or differently typed payload throws
        // ClassCastException carrying the server message.
        if (response.data is GetAudioEffectResponse) {
            emit(BaseResponseResult.Success(response.data as GetAudioEffectResponse))
        } else {
            throw ClassCastException(response.msg)
        }
    }
}
