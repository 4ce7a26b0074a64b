/*
 * Turns a thrown error into a Failure that is emitted on the receiving collector, so the stream
 * yields a value rather than an exception. Every branch emits and none rethrows. The full stack
 * trace is logged first because the network branches replace the original exception with a new
 * one.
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

internal suspend fun FlowCollector<BaseResponseResult<Any?>>.firstStartCatch(e: Throwable) {
    LogUtils.e(e.stackTraceToString())
    // Unknown-host and refused-connection errors share one branch that uses the V4 string
    // resource. Any throwable not matched here is wrapped unchanged.
    when (e) {
        is UnknownHostException, is ConnectException ->
            emit(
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
