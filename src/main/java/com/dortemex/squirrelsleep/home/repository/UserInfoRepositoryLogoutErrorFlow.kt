/*
 * Emits one Failure on a collector of LoginUserData results for a logout error, after logging its
 * stack trace. Connection and unknown-host errors get the V4 string resource as their message. A
 * not-yet-valid certificate gets a fixed literal, and any other throwable passes through as the
 * Failure's cause.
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

internal suspend fun FlowCollector<BaseResponseResult<LoginUserData>>.logoutErrorFlow(e: Throwable) {
    LogUtils.e(e.stackTraceToString())
    // Because the three branches are checked in order and end with else, adding a subtype branch
    // after else would never run; place new cases above it.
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
