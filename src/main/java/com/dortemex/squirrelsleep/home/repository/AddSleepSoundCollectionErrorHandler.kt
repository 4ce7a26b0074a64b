/*
 * Converts a Throwable into a failure BaseResponseResult emitted on the receiving FlowCollector,
 * so a collector of Map<Long, String> results gets a value instead of an exception. The full stack
 * trace is logged before any result is emitted.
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

internal suspend fun FlowCollector<BaseResponseResult<Map<Long, String>>>.handleAddSleepSoundCollectionError(error: Throwable) {
    LogUtils.e(error.stackTraceToString())
    // Connection and host-lookup errors are wrapped with the localized R.string.V4 text, a
    // not-yet-valid certificate gets a fixed literal message, and every other error (e.g.
    // ResponseCodeException) is emitted unchanged.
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
