/*
 * Sends the ids in a CollectionCancelRequest to cancelSoundCollection and emits the response data,
 * which may be null, as a Success.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.CollectionCancelRequest
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<BaseResponseResult<Any?>>.emitCollectionCancelById(
    repository: CollectionRepository,
    ids: List<Long>
) {
    BaseResponseResult.Success(
        value = repository.collectionService.cancelSoundCollection(
            CollectionCancelRequest(collectionIds = ids)
        ).apply {
            // Any nonzero code throws ResponseCodeException with msg before emit, so no Success is
            // sent.
            if (code != 0) {
                throw NetWorkException.ResponseCodeException(msg)
            }
        }.data
    ).let {
        emit(it)
    }
}
