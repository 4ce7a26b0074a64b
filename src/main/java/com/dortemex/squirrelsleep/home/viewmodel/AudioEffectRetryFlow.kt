/*
 * Wraps an audio-effect result flow so that each collection goes through
 * AudioEffectRetryCollector: an upstream Failure ends collect with its throwable, and every other
 * result reaches the caller's collector.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.GetAudioEffectResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AudioEffectRetryFlow(
    private val flow: Flow<BaseResponseResult<GetAudioEffectResponse>>
) : Flow<BaseResponseResult<GetAudioEffectResponse>> {
    override suspend fun collect(collector: FlowCollector<BaseResponseResult<GetAudioEffectResponse>>) {
        flow.collect(AudioEffectRetryCollector(collector))
    }
}
