/*
 * Builds a cold flow that, once collected, sends the given requests through
 * collectionService.addOrUpdateCollection and emits the returned map as a success result. Bad
 * responses are thrown as exceptions carrying the server message, for a handler such as
 * handleAddSleepSoundCollectionError to turn into failures.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.CollectionAddOrUpdateRequest
import com.dortemex.squirrelsleep.home.model._CollectionAddOrUpdateRequest
import kotlinx.coroutines.flow.flow

internal fun CollectionRepository.addSleepSoundCollectionFlow(list: List<CollectionAddOrUpdateRequest>) = flow {
    val responseBean =
        collectionService.addOrUpdateCollection(_CollectionAddOrUpdateRequest(list.toList()))
    // Any non-zero code counts as a server-side failure, even if data is present.
    if (responseBean.code != 0) {
        throw NetWorkException.ResponseCodeException(responseBean.msg)
    }
    // A null or non-map payload also ends the flow with an exception.
    if (responseBean.data !is Map<*, *>) {
        throw ClassCastException(responseBean.msg)
    }
    emit(BaseResponseResult.success(responseBean.data as Map<Long, String>))
}
