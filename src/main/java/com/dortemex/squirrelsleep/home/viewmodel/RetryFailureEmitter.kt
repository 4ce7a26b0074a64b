/*
 * Emits a throwable downstream wrapped as a Failure result, as retryOrFail does before its backoff
 * delay.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.AudioPageData
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<AudioPageData>>.emitFailure(e: Throwable) {
    emit(BaseResponseResult.Failure(e))
}
