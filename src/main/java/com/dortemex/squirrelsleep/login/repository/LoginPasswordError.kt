/*
 * Catches the outcome of a failed password login and re-emits it as a failure result of the
 * LoginUserData stream. Connectivity errors and device-clock certificate errors are normalized
 * into connection exceptions. All other throwables keep their original type and message.
 */
package com.dortemex.squirrelsleep.login.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R as BaseR
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<LoginUserData>>.loginPasswordError(e: Throwable) {
    // Logging happens for every throwable, so server-side rejections also leave a stack trace.
    LogUtils.e(e.stackTraceToString())
    when (e) {
        // 无网
        is ConnectException, is UnknownHostException -> {
            // A refused connection and a DNS failure give the same message, taken from the base
            // module's string resource.
            emit(BaseResponseResult.failure(NetWorkException.NetWorkConnectionException(StringUtils.getString(BaseR.string.V4))))
        }
        is CertificateNotYetValidException -> {
            emit(BaseResponseResult.failure(NetWorkException.NetWorkConnectionException("设备时间异常")))
        }
        else -> {
            // ResponseCodeException and ClassCastException from loginPasswordFlow pass through
            // here untouched.
            emit(BaseResponseResult.failure(e))
        }
    }
}
