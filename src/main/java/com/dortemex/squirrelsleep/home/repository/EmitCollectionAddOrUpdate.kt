/*
 * Posts the request list, wrapped in _CollectionAddOrUpdateRequest, to addOrUpdateCollection and
 * emits its data as a Success holding Map<Long, String>. A nonzero code or data of another type is
 * thrown instead, so nothing is emitted.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.CollectionAddOrUpdateRequest
import com.dortemex.squirrelsleep.home.model._CollectionAddOrUpdateRequest
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<BaseResponseResult<Map<Long, String>>>.emitCollectionAddOrUpdate(
    repository: CollectionRepository,
    request: List<CollectionAddOrUpdateRequest>
) {
    BaseResponseResult.Success(value = repository.collectionService.addOrUpdateCollection(
        _CollectionAddOrUpdateRequest(request.toList())
    ).apply {
        // Only code 0 passes; for example, code 1 throws ResponseCodeException carrying the
        // response msg.
        if (code != 0) {
            throw NetWorkException.ResponseCodeException(msg)
        }
    }.let { response ->
        response.data as? Map<Long, String> ?: throw ClassCastException(response.msg)
    }).let {
        emit(
            it
        )
    }
}
