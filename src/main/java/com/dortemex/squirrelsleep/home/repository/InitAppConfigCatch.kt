/*
 * Maps an error from the app-config request into a Failure emitted on a collector typed for
 * InitAppConfigResponse results. The stack trace is logged before mapping. Host lookup and
 * connection errors get the V4 string resource as their message. A certificate that is not yet
 * valid, which a device clock set too early can cause, gets a fixed literal message.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.InitAppConfigResponse
import kotlinx.coroutines.flow.FlowCollector
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException

internal suspend fun FlowCollector<BaseResponseResult<InitAppConfigResponse>>.initAppConfigCatch(e: Throwable) {
    LogUtils.e(e.stackTraceToString())
    // The else branch keeps the original throwable, so exceptions such as ResponseCodeException
    // keep their own message.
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
