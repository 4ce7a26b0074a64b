/*
 * Logs the stack trace of a Throwable and emits one Failure: a certificate not yet valid, or a
 * ConnectException or UnknownHostException, becomes a NetWorkConnectionException with a fixed
 * message, while other errors keep their own type.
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

internal suspend fun FlowCollector<BaseResponseResult<Any?>>.unbindAuthError(e: Throwable) {
    LogUtils.e(e.stackTraceToString())
    if (e is CertificateNotYetValidException) {
        emit(BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException("设备时间异常")))
        return
    }
    if (e is ConnectException || e is UnknownHostException) {
        emit(BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException(StringUtils.getString(R.string.V4))))
        return
    }
    // Reached only when neither earlier branch matched and returned.
    emit(BaseResponseResult.Failure(e))
}
