/*
 * Turns a Throwable into one emitted Failure: a not-yet-valid certificate and a failed connect or
 * host lookup are each wrapped as NetWorkConnectionException with a fixed message, and anything
 * else passes through unchanged.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.BindAliResponse
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<BindAliResponse>>.bindAliError(e: Throwable) {
    // Logs the full stack trace before mapping, so the original cause is kept even when it is
    // replaced.
    LogUtils.e(e.stackTraceToString())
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
