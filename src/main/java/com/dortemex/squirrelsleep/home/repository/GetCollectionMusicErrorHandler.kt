/*
 * Turns any exception from the music collection request into exactly one Failure emitted into the
 * given collector. Unreachable-network errors get the R.string.V4 text, and a certificate that is
 * not yet valid is reported as a clock problem. Everything else keeps its own type and message,
 * including the ResponseCodeException and ClassCastException that GetCollectionMusicFlow throws.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils.getString
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.GetCollectionResponse
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps errors of the music collection flow to failure results.
 */
class GetCollectionMusicErrorHandler {
    /**
     * Example: an UnknownHostException while offline yields failure(NetWorkConnectionException
     * with the R.string.V4 text), so the host name survives only in the log.
     */
    suspend operator fun invoke(
        collector: FlowCollector<BaseResponseResult<List<GetCollectionResponse>>>,
        e: Throwable,
    ) {
        // Logs the full stack trace before mapping, so the original cause is kept even when the
        // emitted error is replaced.
        LogUtils.e(e.stackTraceToString())
        // Connection and unknown-host errors become a connection failure with the string resource
        // message; any other type passes through unchanged.
        when (e) {
            is ConnectException, is UnknownHostException -> collector.emit(
                BaseResponseResult.failure(
                    NetWorkException.NetWorkConnectionException(
                        getString(
                            R.string.V4
                        )
                    )
                )
            )

            is CertificateNotYetValidException -> {
                // Reported as a device clock problem.
                collector.emit(
                    BaseResponseResult.failure(
                        NetWorkException.NetWorkConnectionException(
                            "设备时间异常"
                        )
                    )
                )
            }

            else -> collector.emit(
                BaseResponseResult.failure(e)
            )
        }
    }
}
