/*
 * Handles every exception raised upstream of the topic-description flow by logging its stack trace
 * and emitting one Failure. The collector therefore finishes with a value rather than an
 * exception. Connect and unknown-host errors are replaced by a connection exception with a
 * string-resource message. A not-yet-valid certificate gets a device-time message. Anything else,
 * including the ClassCastException and response-code exceptions raised upstream, is wrapped as it
 * is.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.HelpTopicDescBean
import kotlinx.coroutines.flow.FlowCollector
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException

/**
 * 异常捕获和处理
 * @param e 异常类
 * */
suspend fun  FlowCollector<BaseResponseResult<HelpTopicDescBean>>.emitTopicDescError(e: Throwable) {
    LogUtils.e(e.stackTraceToString())
    //根据异常类型判断是网络连接异常问题，还是其他类型
    when (e) {
        is ConnectException,
        is UnknownHostException,
        -> emit(
            BaseResponseResult.Failure(
                NetWorkException.NetWorkConnectionException(
                    StringUtils.getString(R.string.V4)
                )
            )
        )

        is CertificateNotYetValidException -> emit(
            BaseResponseResult.Failure(
                NetWorkException.NetWorkConnectionException(
                    "设备时间异常"
                )
            )
        )

        else -> emit(BaseResponseResult.Failure(e))
    }
}
