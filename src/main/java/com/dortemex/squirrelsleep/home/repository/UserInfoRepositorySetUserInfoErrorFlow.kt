/*
 * Emits exactly one Failure on an untyped result collector for a set-user-info error, after
 * logging the stack trace. Connection and host-lookup failures are rewrapped with the V4 string
 * resource, and a not-yet-valid certificate is rewrapped with a fixed literal message. Every other
 * throwable is emitted as the Failure itself.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import kotlinx.coroutines.flow.FlowCollector
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException

internal suspend fun FlowCollector<BaseResponseResult<Any?>>.setUserInfoErrorFlow(e: Throwable) {
    LogUtils.e(e.stackTraceToString())
    when (e) {
        is ConnectException, is UnknownHostException -> {
            emit(
                BaseResponseResult.Failure(
                    NetWorkException.NetWorkConnectionException(
                        StringUtils.getString(com.dortemex.squirrelsleep.base.R.string.V4)
                    )
                )
            )
        }

        is CertificateNotYetValidException -> {
            emit(
                BaseResponseResult.Failure(
                    NetWorkException.NetWorkConnectionException("设备时间异常")
                )
            )
        }

        else -> {
            // Exceptions such as ResponseCodeException arrive here untouched, so their server
            // message reaches the consumer directly.
            emit(
                BaseResponseResult.Failure(e)
            )
        }
    }
}
