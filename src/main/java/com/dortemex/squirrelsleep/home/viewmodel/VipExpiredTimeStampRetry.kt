/*
 * Wraps a throwable in BaseResponseResult.Failure and emits it into a collector of
 * expiry-timestamp results, so errors reach the same stream as successes.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.GetVipExpiredTimeStampResponse

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<BaseResponseResult<GetVipExpiredTimeStampResponse>>.emitFailure(
    throwable: Throwable
) {
    emit(BaseResponseResult.Failure(throwable))
}
