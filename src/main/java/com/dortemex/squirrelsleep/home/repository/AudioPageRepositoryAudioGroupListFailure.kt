/*
 * Turns a failed audio-group request into a failure result. The stack trace is logged first.
 * Connection and unknown-host errors become a connection exception with a message from string
 * resources, and a not-yet-valid certificate becomes a connection exception about device time. Any
 * other error passes through unchanged.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.AudioPageData
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException
import kotlinx.coroutines.flow.FlowCollector

/**
 * 处理请求失败的情况
 */
internal suspend fun FlowCollector<BaseResponseResult<List<AudioPageData>>>.emitAudioGroupListFailure(e: Throwable) {
    // Logging happens before mapping, so the original cause is kept even when the emitted
    // exception replaces it.
    LogUtils.e(e.stackTraceToString())
    when (e) {
        is ConnectException, is UnknownHostException -> emit(
            BaseResponseResult.Failure<List<AudioPageData>>(NetWorkException.NetWorkConnectionException(StringUtils.getString(R.string.V4)))
        )

        is CertificateNotYetValidException -> emit(
            BaseResponseResult.Failure<List<AudioPageData>>(NetWorkException.NetWorkConnectionException("设备时间异常"))
        )

        else -> emit(BaseResponseResult.Failure<List<AudioPageData>>(e))
    }
}
