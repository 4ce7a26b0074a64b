/*
 * Converts any Throwable into exactly one Failure emission: a certificate not yet valid, or a
 * ConnectException or UnknownHostException, is replaced by a NetWorkConnectionException with a
 * fixed message; every other Throwable, such as a ResponseCodeException, is emitted unchanged.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.BindWechatResponse
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<BindWechatResponse>>.bindWechatError(e: Throwable) {
    LogUtils.e(e.stackTraceToString())
    if (e is CertificateNotYetValidException) {
        emit(BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException("设备时间异常")))
        return
    }
    // The message comes from the string resource R.string.V4 in the base module.
    if (e is ConnectException || e is UnknownHostException) {
        emit(BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException(StringUtils.getString(R.string.V4))))
        return
    }
    emit(BaseResponseResult.Failure(e))
}
