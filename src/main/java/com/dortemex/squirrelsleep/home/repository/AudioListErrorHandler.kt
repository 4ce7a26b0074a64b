/*
 * Logs the stack trace, then emits one Failure on the audio list flow for the caught throwable.
 * Connection and unknown-host errors become a NetWorkConnectionException carrying the localized
 * network error text, and other throwables are emitted unchanged.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.AudioConfig
import kotlinx.coroutines.flow.FlowCollector
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException

/**
 * 音频列表页错误处理方法集合
 */
suspend fun FlowCollector<BaseResponseResult<List<AudioConfig>>>.handleAudioListError(e: Throwable) {
    LogUtils.e(e.stackTraceToString())
    when (e) {
        is ConnectException, is UnknownHostException -> {
            val message = StringUtils.getString(R.string.network_error)
            emit(BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException(message)))
        }

        is CertificateNotYetValidException -> {
            // A not-yet-valid certificate points to a device clock set earlier than the
            // certificate's start, so the message speaks of device time instead of the network.
            val message = "设备时间异常"
            emit(BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException(message)))
        }

        else -> {
            emit(BaseResponseResult.Failure(e))
        }
    }
}
