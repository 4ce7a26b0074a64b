/*
 * Fetches one page of ring items from the repository's audioService and emits it as a single
 * Success. A non-zero code or a non-list payload is thrown instead of emitted, so failures reach
 * the caller's flow as exceptions.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.RingSelectItemBean
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<BaseResponseResult<List<RingSelectItemBean>>>.emitRingDataList(
    repository: AudioPageRepository, pageNum: Int, pageSize: Int
) {
    repository.run {
        val response = audioService.getRingPage(pageNum, pageSize)
        if (response.code == 0) {
            // Only the outer type is checked, so the cast below does not verify the element type.
            if (response.data !is List<*>) {
                throw ClassCastException(response.msg)
            }
            emit(BaseResponseResult.Success(response.data as List<RingSelectItemBean>))
        } else {
            // The server's msg is carried in the thrown exception.
            throw NetWorkException.ResponseCodeException(response.msg)
        }
    }
}
