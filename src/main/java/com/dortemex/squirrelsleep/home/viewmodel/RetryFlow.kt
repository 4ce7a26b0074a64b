/*
 * Wraps the upstream flow so that any Failure result is thrown as an exception to this flow's
 * collector, while other results pass through.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.SpecialDateListItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RetryFlow(private val upstream: Flow<BaseResponseResult<List<SpecialDateListItem>>>) :
    Flow<BaseResponseResult<List<SpecialDateListItem>>> {
    override suspend fun collect(collector: FlowCollector<BaseResponseResult<List<SpecialDateListItem>>>) {
        upstream.collect(FailureRethrowingCollector(collector))
    }
}
