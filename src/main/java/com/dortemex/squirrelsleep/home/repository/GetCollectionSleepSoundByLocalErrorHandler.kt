/*
 * Turns any exception from the local sleep sound collection flow into one Failure result emitted
 * into that flow's collector.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.CollectionAddOrUpdateRequest
import java.util.ArrayList
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits any error of the local sleep sound collection flow as a failure result.
 */
class GetCollectionSleepSoundByLocalErrorHandler {
    /**
     * Emits once per call, with the same ArrayList element type the local flow produces on
     * success.
     */
    suspend operator fun invoke(
        collector: FlowCollector<BaseResponseResult<ArrayList<CollectionAddOrUpdateRequest>>>,
        e: Throwable,
    ) {
        // Every error is emitted as it is, with no mapping or logging, so callers see the original
        // exception type.
        collector.emit(
            BaseResponseResult.failure(e)
        )
    }
}
