/*
 * Publishes each successful half of a paired audio page and audio effect result to its own field
 * of the splash view model. The two halves are checked separately, so one can update while the
 * other has failed. Privacy state is then set to true on every emission, even when neither half
 * succeeded.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.AudioPageData
import com.dortemex.squirrelsleep.home.model.GetAudioEffectResponse
import kotlinx.coroutines.flow.FlowCollector

class HomePageAudioCollector(private val viewModel: SplashViewModel) :
    FlowCollector<Pair<BaseResponseResult<AudioPageData>, BaseResponseResult<GetAudioEffectResponse>>> {
    override suspend fun emit(value: Pair<BaseResponseResult<AudioPageData>, BaseResponseResult<GetAudioEffectResponse>>) {
        when (value.first) {
            is BaseResponseResult.Failure -> {}
            is BaseResponseResult.Loading -> {}
            is BaseResponseResult.Success -> {
                // The explicit cast is needed because value.first is a property of the stdlib
                // Pair, so the when check above does not smart-cast it.
                val v = value.first as BaseResponseResult.Success
                if (v.value is AudioPageData) {
                    viewModel.audioPageMutableData.value = v.value as AudioPageData?
                } else {
                    ClassCastException()
                }
            }
        }
        when (value.second) {
            is BaseResponseResult.Failure -> {}
            is BaseResponseResult.Loading -> {}
            is BaseResponseResult.Success -> {
                val v = value.second as BaseResponseResult.Success
                if (v.value is GetAudioEffectResponse) {
                    viewModel.audioEffectMutableData.value =
                        v.value as GetAudioEffectResponse?
                } else {
                    ClassCastException()
                }
            }
        }
        viewModel.privacyState.value = true
    }
}
