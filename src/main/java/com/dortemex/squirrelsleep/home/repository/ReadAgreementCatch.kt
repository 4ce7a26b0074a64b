/*
 * Converts an error from the read-agreement request into a Failure on the receiving collector,
 * whose element type is Unit?. The full stack trace is logged before the error is replaced or
 * wrapped, so the original cause stays visible in the log.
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

internal suspend fun FlowCollector<BaseResponseResult<Unit?>>.readAgreementCatch(e: Throwable) {
    LogUtils.e(e.stackTraceToString())
    // DNS and connection failures become a connection exception carrying the V4 resource string. A
    // not-yet-valid certificate gets a fixed literal message. Anything else is wrapped unchanged.
    when (e) {
        is UnknownHostException, is ConnectException -> emit(
            //网络异常捕获
            BaseResponseResult.Failure(
                NetWorkException.NetWorkConnectionException(
                    StringUtils.getString(com.dortemex.squirrelsleep.base.R.string.V4)
                )
            )
        )

        is CertificateNotYetValidException -> emit(BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException("设备时间异常")))
        else -> emit(BaseResponseResult.Failure(e))
    }
}
