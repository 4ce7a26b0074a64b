/*
 * Wraps a thrown error in a Failure result and emits it into the given collector, so failures
 * reach downstream as data.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.SpecialDateListItem
import kotlinx.coroutines.flow.FlowCollector

class FailureEmitter {
    suspend operator fun invoke(
        collector: FlowCollector<BaseResponseResult<List<SpecialDateListItem>>>,
        error: Throwable,
    ) = collector.emit(BaseResponseResult.Failure(error))
}
