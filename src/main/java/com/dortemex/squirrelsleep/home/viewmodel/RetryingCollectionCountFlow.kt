/*
 * Wraps a collection count flow so that each Failure result is thrown from inside this flow's
 * collect. Downstream retry or catch operators then treat it as an upstream error, and other
 * results pass through unchanged.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.GetCollectionCountResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RetryingCollectionCountFlow(
    private val flow: Flow<BaseResponseResult<List<GetCollectionCountResponse>>>
) : Flow<BaseResponseResult<List<GetCollectionCountResponse>>> {
    override suspend fun collect(collector: FlowCollector<BaseResponseResult<List<GetCollectionCountResponse>>>) {
        flow.collect(CollectionCountRetryCollector(collector))
    }
}
