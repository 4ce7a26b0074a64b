/*
 * Fetches the cloud sound collection and emits it as one Success. A non-zero code or a missing
 * list is thrown instead, leaving the Failure to whatever catches the flow's errors.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.GetCollectionSoundResponse
import kotlinx.coroutines.flow.FlowCollector

/**
 * Loads the sound collection and emits it as a success result.
 */
class GetCollectionSoundFlow(
    private val repository: CollectionRepository,
) {
    suspend operator fun invoke(
        collector: FlowCollector<BaseResponseResult<List<GetCollectionSoundResponse>>>,
    ) {
        // No local-collection filtering is applied here; the server list is emitted as returned.
        val response = repository.collectionService.getSoundCollection()
        // This is checked first, so a failing response throws ResponseCodeException with msg even
        // when it carries a list.
        if (response.code != 0) {
            throw NetWorkException.ResponseCodeException(response.msg)
        }
        // A null data list throws ClassCastException with the server message.
        if (response.data !is List<GetCollectionSoundResponse>) {
            // After type erasure the is-check sees only List, so the element types are not
            // verified.
            throw ClassCastException(response.msg)
        }
        collector.emit(BaseResponseResult.success(response.data as List<GetCollectionSoundResponse>))
    }
}
