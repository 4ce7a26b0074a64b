/*
 * Requests one page of audio configs for a group from the repository's audioService and emits them
 * as a success result. Failures are thrown rather than emitted, so the collector must catch them.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.AudioConfig
import com.dortemex.squirrelsleep.home.model.PageRequest
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
internal suspend fun FlowCollector<@JvmSuppressWildcards BaseResponseResult<List<AudioConfig>>>.emitAudioList(
    audioPageRepository: AudioPageRepository,
    groupId: Long,
    pageNum: Int?,
    pageSize: Int?
) {
    with(
        audioPageRepository.audioService.getAudioListPage(
            PageRequest(
                groupId,
                pageNum,
                pageSize
            )
        )
    ) {
        // Any code other than zero counts as a failed response and carries the server's message.
        if (code != 0)
            throw NetWorkException.ResponseCodeException(msg)
        if (data !is List<*>)
            throw ClassCastException(msg)
        emit(BaseResponseResult.Success(data as List<AudioConfig>))
    }
}
