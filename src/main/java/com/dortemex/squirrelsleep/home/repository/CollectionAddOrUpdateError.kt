/*
 * Records the full stack trace through LogUtils and converts the throwable into a single Failure
 * emitted on a flow of Map<Long, String> results. ConnectException and UnknownHostException share
 * the R.string.V4 message, while CertificateNotYetValidException gets a fixed literal message. All
 * three are wrapped in NetWorkConnectionException.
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

private suspend fun FlowCollector<BaseResponseResult<Map<Long, String>>>.collectionAddOrUpdateError(
    e: Throwable
) {
    // Logging runs before any emit, so the trace is kept even if the collector throws.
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
            emit(
                BaseResponseResult.Failure(
                    exception = NetWorkException.NetWorkConnectionException(
                        message = "设备时间异常"
                    )
                )
            )
        }

        else -> {
            // Any other throwable keeps its original object, so its concrete type can still be
            // checked.
            emit(
                BaseResponseResult.Failure(
                    exception = e
                )
            )
        }
    }
}
