/*
 * Turns a throwable from loading collected audio groups into one failure emitted on the flow
 * instead of rethrowing it, logging the full stack trace first.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.GetCollectionAudioGroupResponse
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<List<GetCollectionAudioGroupResponse>>>.emitAudioGroupFailure(e: Throwable) {
	LogUtils.e(e.stackTraceToString())
	// Connection and unknown-host errors become a connection failure with a localized resource
	// message, and a not-yet-valid certificate gets a fixed device-time message. Any other
	// throwable is wrapped unchanged.
	when (e) {
		// 网络问题
		is ConnectException, is UnknownHostException -> {
			emit(
				BaseResponseResult.failure(
					NetWorkException.NetWorkConnectionException(
						message = StringUtils.getString(R.string.V4),
					)
				)
			)
		}
		// 设备时间异常
		is CertificateNotYetValidException -> {
			emit(
				BaseResponseResult.Failure(
					NetWorkException.NetWorkConnectionException(
						message = "设备时间异常",
					)
				)
			)
		}
		
		
		else -> {
			emit(BaseResponseResult.failure(e))
		}
	}
}
