/*
 * Requests one page of audio groups from the repository's audioService and emits the list as a
 * success result. A non-zero code or a non-list payload is thrown instead of emitted, so the
 * collecting flow has to handle the error.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.AudioPageData
import com.dortemex.squirrelsleep.home.model.PageRequest
import kotlinx.coroutines.flow.FlowCollector

/**
 * 获取音频分组列表
 * @param groupId 分组ID
 * @param pageNum 页码
 * @param pageSize 页面大小
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun FlowCollector<@JvmSuppressWildcards BaseResponseResult<List<AudioPageData>>>.emitAudioGroupList(
    audioPageRepository: AudioPageRepository,
    groupId: Long,
    pageNum: Int?,
    pageSize: Int?
) {
    with(audioPageRepository.audioService.getAudioGroupListPage(PageRequest(groupId, pageNum, pageSize))) {
        if (code != 0)
            throw NetWorkException.ResponseCodeException(msg)
        // Only the container type is checked, so the element types stay unverified under the
        // unchecked cast below.
        if (data !is List<*>)
            throw ClassCastException(msg)
        emit(BaseResponseResult.Success(data as List<AudioPageData>))
    }
}
