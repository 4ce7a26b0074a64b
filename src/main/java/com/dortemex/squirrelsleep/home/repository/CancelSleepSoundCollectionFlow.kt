/*
 * Builds a cold flow that sends the given requests through the same addOrUpdateCollection endpoint
 * as addSleepSoundCollectionFlow, with the same checks. A non-zero code throws
 * ResponseCodeException and a non-map payload throws ClassCastException. Otherwise the map is
 * emitted as a success result.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.CollectionAddOrUpdateRequest
import com.dortemex.squirrelsleep.home.model._CollectionAddOrUpdateRequest
import kotlinx.coroutines.flow.flow

internal fun CollectionRepository.cancelSleepSoundCollectionFlow(list: List<CollectionAddOrUpdateRequest>) = flow {
    val responseBean =
        collectionService.addOrUpdateCollection(_CollectionAddOrUpdateRequest(list.toList()))
    if (responseBean.code != 0) {
        throw NetWorkException.ResponseCodeException(responseBean.msg)
    }
    if (responseBean.data !is Map<*, *>) {
        throw ClassCastException(responseBean.msg)
    }
    emit(BaseResponseResult.success(responseBean.data as Map<Long, String>))
}
