/*
 * Fetches the files of one group through the repository's audio service, unwrapped by requestData,
 * and emits them as a single Success; nothing here catches exceptions.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.requestData
import com.dortemex.squirrelsleep.home.model.PlaylistDescModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * 根据分组获取音频
 */
internal suspend fun FlowCollector<BaseResponseResult<PlaylistDescModel>>.emitAudioPageDataByGroup(
    repository: AudioPageRepository,
    groupId: Long
) {
    val data = requestData { repository.audioService.getGroupFile(groupId) }
    emit(BaseResponseResult.Success(data))
}
