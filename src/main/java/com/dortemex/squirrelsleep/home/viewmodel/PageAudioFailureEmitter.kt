/*
 * Wraps a caught Throwable in a BaseResponseResult.Failure and emits it to the given audio-effect
 * collector, suspending until the collector accepts it.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.GetAudioEffectResponse
import kotlinx.coroutines.flow.FlowCollector

private class PageAudioFailureEmitter {
    suspend operator fun invoke(
        collector: FlowCollector<BaseResponseResult<GetAudioEffectResponse>>,
        cause: Throwable
    ) {
        collector.emit(value = BaseResponseResult.Failure(exception = cause))
    }
}
