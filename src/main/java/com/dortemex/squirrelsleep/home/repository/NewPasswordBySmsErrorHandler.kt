/*
 * Logs a Throwable's stack trace and emits a single Failure: a not-yet-valid certificate gives a
 * NetWorkConnectionException with a fixed text, a ConnectException or UnknownHostException one
 * with the R.string.V4 text, and any other error is emitted unchanged.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<Any?>>.newPasswordBySmsError(e: Throwable) {
    LogUtils.e(e.stackTraceToString())
    if (e is CertificateNotYetValidException) {
        emit(BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException("设备时间异常")))
        return
    }
    if (e is ConnectException || e is UnknownHostException) {
        emit(BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException(StringUtils.getString(R.string.V4))))
        return
    }
    // The fallback keeps the original Throwable, so its type and message reach the collector.
    emit(BaseResponseResult.Failure(e))
}
