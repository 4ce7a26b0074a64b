package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.requestData
import com.dortemex.squirrelsleep.home.model.AudioPageData
import com.dortemex.squirrelsleep.home.service.AudioPage
import kotlinx.coroutines.flow.FlowCollector

/**
 * 音频页面数据流
 */
internal suspend fun FlowCollector<BaseResponseResult<AudioPageData>>.emitAudioPageData(
    repository: AudioPageRepository,
    page: AudioPage,
) {
    // Exceptions from the service call or requestData are not caught here and propagate to the
    // caller.
    val data = requestData { repository.audioService.getAudioFunctionPage(page.code) }
    emit(BaseResponseResult.Success(data))
}
