package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.GetAudioEffectResponse
import kotlinx.coroutines.flow.FlowCollector

/**
 * 获取助眠标签请求失败
 * @param e 异常信息
 */
internal suspend fun FlowCollector<BaseResponseResult<GetAudioEffectResponse>>.emitGetAllHelpAsleepTabsFailure(e: Throwable) =
    emit(BaseResponseResult.Failure(e))
