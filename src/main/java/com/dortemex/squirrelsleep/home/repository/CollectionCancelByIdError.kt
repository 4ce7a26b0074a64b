/*
 * Logs a throwable and maps it onto one Failure emitted to a collector of
 * BaseResponseResult<Any?>, which lets a flow report errors without rethrowing. Reachability
 * errors and certificate start-date errors become NetWorkConnectionException: the first pair
 * reuses R.string.V4 and the latter uses a fixed literal.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import kotlinx.coroutines.flow.FlowCollector
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException

private suspend fun FlowCollector<BaseResponseResult<Any?>>.collectionCancelByIdError(e: Throwable) {
    LogUtils.e(e.stackTraceToString())
    when (e) {
        is ConnectException, is UnknownHostException -> {
            // ConnectException and UnknownHostException both land here. For example, an unresolved
            // host yields the same message as a refused connection.
            emit(
                BaseResponseResult.Failure(
                    exception = NetWorkException.NetWorkConnectionException(
                        message = StringUtils.getString(R.string.V4)
                    )
                )
            )
        }

        is CertificateNotYetValidException -> {
            emit(
                BaseResponseResult.Failure(
                    exception = NetWorkException.NetWorkConnectionException(
                        message = "设备时间异常"
                    )
                )
            )
        }

        else -> {
            emit(
                BaseResponseResult.Failure(
                    exception = e
                )
            )
        }
    }
}
