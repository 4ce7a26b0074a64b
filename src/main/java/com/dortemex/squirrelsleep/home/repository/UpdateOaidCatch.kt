/*
 * Converts an error from the oaid update into a Failure emitted on the receiving collector of Any?
 * results, so no exception leaves this function. The stack trace is logged before mapping, because
 * the network cases replace the original exception.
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

internal suspend fun FlowCollector<BaseResponseResult<Any?>>.updateOaidCatch(e: Throwable) {
    LogUtils.e(e.stackTraceToString())
    // Unknown host and refused connection map to the V4 resource string. A certificate whose
    // validity has not started maps to a fixed message. All other throwables are wrapped as they
    // are.
    when (e) {
        is UnknownHostException, is ConnectException ->
            emit(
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
