/*
 * Converts any throwable from the collection-count request into a failure emitted on the flow, so
 * collectors receive a result instead of an exception.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.GetCollectionCountResponse
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<List<GetCollectionCountResponse>>>.emitCollectionCountFailure(e: Throwable) {
	// The stack trace is logged before classification, so every failure leaves a log entry
	// whatever branch it takes.
	LogUtils.e(e.stackTraceToString())
	// Unreachable-network and DNS errors map to the resource message. A not-yet-valid certificate
	// maps to a fixed time message, and everything else passes through as its own failure.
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
