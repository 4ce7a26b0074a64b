/*
 * Maps an error from the user-initialization request into a Failure emitted on the receiving
 * LoginUserData collector instead of letting it propagate. The stack trace is logged first because
 * the network branches discard the original exception.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import kotlinx.coroutines.flow.FlowCollector
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException

internal suspend fun FlowCollector<BaseResponseResult<LoginUserData>>.initUserCatch(e: Throwable) {
    LogUtils.e(e.stackTraceToString())
    // Host lookup and connection failures get the V4 resource string. A certificate that is not
    // yet valid gets a fixed message tied to the device clock. Every other throwable is wrapped as
    // it is.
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
