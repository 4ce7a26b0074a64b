/*
 * Maps errors from the sound-effect collection flow into failure results of type
 * GetCollectionSoundResponse, emitted on the same collector so downstream code always receives a
 * BaseResponseResult. The error is logged with its stack trace before the result is chosen.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.GetCollectionSoundResponse
import kotlinx.coroutines.flow.FlowCollector
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException

internal suspend fun FlowCollector<BaseResponseResult<GetCollectionSoundResponse>>.handleAddSoundEffectCollectionError(
    error: Throwable
) {
    LogUtils.e(error.stackTraceToString())
    // The first two branches become NetWorkConnectionException: a refused connection or unknown
    // host uses the R.string.V4 resource text, and a certificate not yet valid uses a fixed
    // literal. Any other Throwable, including the ResponseCodeException and ClassCastException
    // thrown by the flow, is passed through as the failure cause.
    when (error) {
        is ConnectException, is UnknownHostException -> {
            emit(
                BaseResponseResult.failure(
                    NetWorkException.NetWorkConnectionException(
                        StringUtils.getString(
                            R.string.V4
                        )
                    )
                )
            )
        }
        is CertificateNotYetValidException -> {
            emit(BaseResponseResult.failure(NetWorkException.NetWorkConnectionException("设备时间异常")))
        }
        else -> {
            emit(BaseResponseResult.failure(error))
        }
    }
}
