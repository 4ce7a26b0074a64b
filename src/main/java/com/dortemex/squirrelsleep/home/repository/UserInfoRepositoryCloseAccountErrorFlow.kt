/*
 * Converts any Throwable into exactly one Failure emitted on a collector of LoginUserData results,
 * so the consumer receives an error value instead of an exception. ConnectException and
 * UnknownHostException become a NetWorkConnectionException carrying the V4 string resource.
 * CertificateNotYetValidException becomes one with a fixed literal message, and every other
 * throwable is emitted unchanged.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import kotlinx.coroutines.flow.FlowCollector
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException

internal suspend fun FlowCollector<BaseResponseResult<LoginUserData>>.closeAccountErrorFlow(e: Throwable) {
    // The full trace is logged first because the two rewrapping branches drop the original
    // exception, so the log is the only place its cause survives.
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
            emit(
                BaseResponseResult.Failure(e)
            )
        }
    }
}
