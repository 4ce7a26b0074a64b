/*
 * Maps a failure from the playlist-by-group request to one emitted value instead of a thrown
 * error. Connection errors try to recover a cached response carried in the exception message and
 * emit its data as Success. A not-yet-valid certificate and any other throwable become Failure
 * values. Each call emits exactly one value.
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
import com.dortemex.squirrelsleep.home.model.PlaylistDescModel
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<BaseResponseResult<PlaylistDescModel>>.handleAudioPageDataByGroupError(it: Throwable) {
    when (it) {
        is ConnectException, is UnknownHostException -> {
            // 网络连接异常、网络连接成功但是没有可用网络
            // 此时异常信息里带的是缓存的响应 JSON，尝试解析出来
            runCatching {
                // Builds a Moshi adapter for BaseResponse wrapping PlaylistDescModel, so the
                // cached JSON parses into the same shape as a live reply.
                val adapter = moshi.adapter<BaseResponse<PlaylistDescModel>>(baseResponseType(PlaylistDescModel::class.java))
                // A null message becomes the text "null" through toString. Parsing then gives null
                // or fails, and both cases throw inside runCatching.
                val responseData =
                    adapter.fromJson(it.message.toString())!!
                // Only the data field is kept (missing data fails too); the cached code and msg are not
                // checked.
                BaseResponseResult.Success(responseData.data!!)
            }.onFailure { throwable ->
                LogUtils.e(throwable.stackTraceToString())
            }.getOrElse {
                // After a parse failure, which is logged just above, this falls back to a
                // connection Failure that uses the localized string resource.
                BaseResponseResult.Failure(
                    exception = NetWorkException.NetWorkConnectionException(
                        StringUtils.getString(
                            R.string.V4
                        )
                    )
                )
            }.let { result ->
                emit(result)
            }
        }

        is CertificateNotYetValidException -> {
            // 设备时间错误
            emit(
                BaseResponseResult.Failure(
                    exception = NetWorkException.NetWorkConnectionException(
                        "设备时间异常"
                    )
                )
            )
        }

        else -> {
            // 未定义异常返回异常本身
            emit(BaseResponseResult.Failure(it))
        }
    }
}
