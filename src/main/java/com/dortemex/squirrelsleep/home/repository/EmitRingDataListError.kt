/*
 * Turns a throwable from the ring-page request into exactly one Failure emission after logging its
 * stack trace. Connection and unknown-host errors become a connection exception with a localized
 * resource message. A certificate that is not yet valid gets a fixed device-time message, and any
 * other throwable is wrapped unchanged.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.RingSelectItemBean
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException
import kotlinx.coroutines.flow.FlowCollector

/**
 * 专用处理页面错误状态的api
 */
suspend fun FlowCollector<BaseResponseResult<List<RingSelectItemBean>>>.emitRingDataListError(
    e: Throwable
) {
    LogUtils.e(e.stackTraceToString())
    // Any throwable not matched by the first two branches, including a response-code or cast
    // exception, reaches the else branch unchanged.
    when (e) {
        is ConnectException, is UnknownHostException -> {
            emit(
                BaseResponseResult.Failure<List<RingSelectItemBean>>(
                    NetWorkException.NetWorkConnectionException(
                        StringUtils.getString(R.string.V4)
                    )
                )
            )
        }

        is CertificateNotYetValidException -> {
            // A certificate is reported as not yet valid when the device clock is earlier than its
            // start date, so this case is reported as a clock problem.
            emit(
                BaseResponseResult.Failure<List<RingSelectItemBean>>(
                    NetWorkException.NetWorkConnectionException("设备时间异常")
                )
            )
        }

        else -> emit(BaseResponseResult.Failure<List<RingSelectItemBean>>(e))
    }
}
