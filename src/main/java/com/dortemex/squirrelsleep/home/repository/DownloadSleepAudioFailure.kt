/*
 * Emits a download failure carrying the throwable unchanged, without logging or mapping.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * 下载睡眠音频失败
 */
internal suspend fun FlowCollector<BaseResponseResult<String>>.emitDownloadFailure(e: Throwable) {
	emit(BaseResponseResult.failure(e))
}
