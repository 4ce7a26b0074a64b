/*
 * Fetches the cloud music collection, drops the entries for which isLocalCollectionChanged answers
 * false, and emits the rest as one Success. A non-zero code or a missing list is thrown rather
 * than emitted.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.GetCollectionResponse
import kotlinx.coroutines.flow.FlowCollector

/**
 * Loads the music collection and emits it as a success result.
 */
class GetCollectionMusicFlow(
    private val repository: CollectionRepository,
) {
    /**
     * Keeps an item when the check returns true or null; only an explicit false drops it.
     */
    suspend operator fun invoke(
        collector: FlowCollector<BaseResponseResult<List<GetCollectionResponse>>>,
    ) {
        val response = repository.collectionService.getMusicCollection()

        // 【重点】处理响应值，比较云端收藏与本地收藏不一致情况
        val realCloudCollection = response.data?.filter {
            // Example: audioIds 1, 2 and 3 answering true, false and null leave 1 and 3.
            repository.isLocalCollectionChanged(it.audioId) != false
        }
        // copy keeps code and msg and swaps in only the filtered list.
        val responseCurrent = response.copy(data = realCloudCollection)
        if (responseCurrent.code != 0) {
            throw NetWorkException.ResponseCodeException(responseCurrent.msg)
        }
        // A null data list fails this check, so a missing body surfaces as ClassCastException
        // carrying the server message.
        if (responseCurrent.data !is List<GetCollectionResponse>) {
            throw ClassCastException(responseCurrent.msg)
        }
        // !! cannot fail here, because the check above already ruled out null.
        collector.emit(BaseResponseResult.success(responseCurrent.data!!))
    }
}
