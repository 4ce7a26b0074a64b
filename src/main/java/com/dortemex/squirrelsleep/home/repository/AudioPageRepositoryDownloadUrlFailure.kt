/*
 * Wraps any download-URL error in a failure result as it is, with no logging or mapping.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * 下载链接请求失败
 * @param e 异常信息
 */
internal suspend fun FlowCollector<BaseResponseResult<String>>.emitDownloadUrlFailure(e: Throwable) {
    emit(BaseResponseResult.Failure(e))
}
