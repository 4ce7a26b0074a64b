/*
 * Maps a failure while loading audio page data to one emission on the page flow. For connection
 * and unknown-host errors, the exception message is parsed with Moshi as a BaseResponse of
 * AudioPageData, so a usable payload is emitted as Success instead of an error. If that parse
 * yields nothing, the localized network error is emitted. Certificate timing errors get a fixed
 * device-time message, and other throwables pass through unchanged.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.network.config_moshi.baseResponseType
import com.dortemex.squirrelsleep.core.network.config_moshi.moshi
import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.AudioPageData
import kotlinx.coroutines.flow.FlowCollector
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException

/**
 * 音频页面数据页错误处理方法集合
 */
internal suspend fun FlowCollector<BaseResponseResult<AudioPageData>>.handleAudioPageDataError(e: Throwable) {
    when (e) {
        is CertificateNotYetValidException -> {
            val message = "设备时间异常"
            emit(BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException(message)))
        }

        is ConnectException, is UnknownHostException -> {
            // The exception message is expected to carry cached response JSON
            emit(
                runCatching {
                    // A null message becomes the text "null", which parses to null; the !! then
                    // throws and runCatching yields null. Cached JSON without data does the same.
                    val adapter = moshi.adapter<BaseResponse<AudioPageData>>(
                        baseResponseType(AudioPageData::class.java)
                    )
                    // Both the parsed response and its data must be non-null; malformed JSON
                    // throws from fromJson and also lands in getOrElse.
                    BaseResponseResult.Success(adapter.fromJson(e.message.toString())!!.data!!)
                }.getOrElse {
                    LogUtils.e(it.stackTraceToString())
                    null
                } ?: BaseResponseResult.Failure(
                    NetWorkException.NetWorkConnectionException(
                        StringUtils.getString(R.string.network_error)
                    )
                )
            )
        }

        else -> {
            emit(BaseResponseResult.Failure(e))
        }
    }
}
