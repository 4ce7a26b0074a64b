/*
 * Maps a Throwable from the user-info request path into one Failure emitted on a collector of
 * GetUserInfoResponse results. Network-reachability errors and a not-yet-valid certificate are
 * replaced by NetWorkConnectionException messages, and any other throwable is wrapped as is.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.GetUserInfoResponse
import kotlinx.coroutines.flow.FlowCollector
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException

internal suspend fun FlowCollector<BaseResponseResult<GetUserInfoResponse>>.getUserInfoErrorFlow(e: Throwable) {
    LogUtils.e(e.stackTraceToString())
    // The when always reaches one branch, since else catches the rest, so each call emits exactly
    // one Failure.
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
            // The fixed literal here is used instead of a string resource, so it is not localized.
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
