/*
 * Pairs the audio page result with the audio effect result, both unchanged, so they travel as one
 * value in the shape HomePageAudioCollector expects.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.AudioPageData
import com.dortemex.squirrelsleep.home.model.GetAudioEffectResponse

fun combineAudioResults(
    audioPageResult: BaseResponseResult<AudioPageData>,
    audioEffectResult: BaseResponseResult<GetAudioEffectResponse>
): Pair<BaseResponseResult<AudioPageData>, BaseResponseResult<GetAudioEffectResponse>> {
    return Pair(audioPageResult, audioEffectResult)
}
