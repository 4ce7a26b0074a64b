/*
 * Logs any Throwable and emits one Failure; certificate-time and network reachability errors are
 * rewrapped as NetWorkConnectionException with a fixed message, and others pass through.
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

internal suspend fun FlowCollector<BaseResponseResult<Any?>>.newPasswordByOldError(e: Throwable) {
    LogUtils.e(e.stackTraceToString())
    // The two branches match disjoint exception classes, so their order does not change the
    // result.
    if (e is CertificateNotYetValidException) {
        emit(BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException("设备时间异常")))
        return
    }
    if (e is ConnectException || e is UnknownHostException) {
        emit(BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException(StringUtils.getString(R.string.V4))))
        return
    }
    emit(BaseResponseResult.Failure(e))
}
