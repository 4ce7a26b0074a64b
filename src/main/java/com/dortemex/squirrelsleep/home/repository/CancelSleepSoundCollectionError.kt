/*
 * Logs the throwable's stack trace, then emits exactly one BaseResponseResult.Failure to the
 * receiving collector, so the error travels downstream as a value. Refused connections, unresolved
 * hosts and not-yet-valid certificates become NetWorkConnectionException with a message string;
 * every other throwable is wrapped unchanged.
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

private suspend fun FlowCollector<BaseResponseResult<Map<Long, String>>>.cancelSleepSoundCollectionError(
    e: Throwable
) {
    LogUtils.e(e.stackTraceToString())
    when (e) {
        is ConnectException, is UnknownHostException -> {
            emit(
                BaseResponseResult.Failure(
                    exception = NetWorkException.NetWorkConnectionException(
                        message = StringUtils.getString(R.string.V4)
                    )
                )
            )
        }

        is CertificateNotYetValidException -> {
            // A certificate is not yet valid when its start date lies after the device clock, so
            // this case uses a fixed literal message instead of R.string.V4.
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
