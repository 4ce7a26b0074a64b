/*
 * Maps a Throwable to a single emitted Failure typed for GetUserAuthResponse, logging the stack
 * trace first; certificate-validity errors and connect or unknown-host errors are rewrapped as
 * NetWorkConnectionException with a fixed message, and other errors pass through.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.GetUserAuthResponse
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<GetUserAuthResponse>>.userAuthError(e: Throwable) {
    LogUtils.e(e.stackTraceToString())
    if (e is CertificateNotYetValidException) {
        emit(BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException("设备时间异常")))
        return
    }
    // A ConnectException and an UnknownHostException both map to the same resource message from
    // R.string.V4.
    if (e is ConnectException || e is UnknownHostException) {
        emit(BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException(StringUtils.getString(R.string.V4))))
        return
    }
    emit(BaseResponseResult.Failure(e))
}
