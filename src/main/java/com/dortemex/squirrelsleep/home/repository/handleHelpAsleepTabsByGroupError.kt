/*
 * Turns a failure from the grouped help-asleep tabs request into one emitted Failure, after
 * logging its stack trace. Unlike the playlist handler, connection errors do not look for cached
 * data.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.GetAudioEffectResponse
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<BaseResponseResult<GetAudioEffectResponse>>.handleHelpAsleepTabsByGroupError(it: Throwable) {
    // Logging comes before the branching, so every error is recorded, including those emitted
    // unchanged.
    LogUtils.e(it.stackTraceToString())
    when (it) {
        is ConnectException, is UnknownHostException -> {
            // 网络连接异常、网络连接成功但是没有可用网络
            val throwable = NetWorkException.NetWorkConnectionException(StringUtils.getString(R.string.V4))
            // Connection and unknown-host errors map to the same connection exception with the
            // localized string resource, so collectors cannot tell the two apart.
            emit(BaseResponseResult.Failure(throwable))
        }

        is CertificateNotYetValidException -> {
            // 设备时间错误
            emit(
                BaseResponseResult.Failure(
                    exception = NetWorkException.NetWorkConnectionException(
                        "设备时间异常"
                    )
                )
            )
        }

        else -> {
            // 未定义异常返回异常本身
            emit(BaseResponseResult.Failure(it))
        }
    }
}
