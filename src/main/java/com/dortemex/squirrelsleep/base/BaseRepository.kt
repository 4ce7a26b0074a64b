/*
 * Turns suspend calls that return a BaseResponse into values or Flow results, treating code 0 as
 * success and anything else as ResponseCodeException. normalFlow and whenConnectErrorTryCacheData
 * run the request on Dispatchers.IO and turn any thrown error into a single
 * BaseResponseResult.Failure in catch, so collectors never see an exception. requestData is the
 * plain suspend form that throws instead, and the cache variant calls it. On a connection error
 * the cache variant tries to rebuild the response from the exception message before giving up.
 */
package com.dortemex.squirrelsleep.base

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.core.network.config_moshi.baseResponseType
import com.dortemex.squirrelsleep.core.network.config_moshi.moshi
import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException

/**
 * Marks the app's repositories; the request helpers below are what they share.
 */
interface BaseRepository

@OptIn(ExperimentalStdlibApi::class)
inline fun <reified T> normalFlow(
    crossinline request: suspend () -> BaseResponse<T>
): Flow<BaseResponseResult<T>> =

    flow {
        val response = request()

        // Any non-zero code, for example 401, throws with the server's msg; catch below turns it
        // into a Failure rather than letting it escape the flow.
        if (response.code != 0) {
            throw NetWorkException.ResponseCodeException(response.msg)
        }

        //有些数据即使是 code == 0  但是返回 data 为 null 。 建议加上注解NotNull！否则有些情况下可能为null
        if (response.data is T) {
            emit(BaseResponseResult.success(response.data as T))
        } else {
            // Reached when data is not a T, which includes null data for a non-null T even when
            // code is 0.
            throw ClassCastException(response.msg)
        }

    }.flowOn(Dispatchers.IO)
        .catch {
            // Every error is logged before mapping, including ResponseCodeException and the
            // ClassCastException above.
            LogUtils.e(it.stackTraceToString())
            // Connection and unknown-host errors become the localized V4 message, a certificate
            // that is not yet valid becomes the device-time message, and any other Throwable is
            // passed through unchanged.
            when (it) {
                is ConnectException, is UnknownHostException -> emit(
                    BaseResponseResult.Failure(
                        NetWorkException.NetWorkConnectionException(
                            StringUtils.getString(
                                R.string.V4
                            )
                        )
                    )
                )
                is CertificateNotYetValidException -> emit(
                    BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException("设备时间异常"))
                )
                else -> emit(BaseResponseResult.Failure(it))
            }
        }

/**
 * Uses no flow and no catch, so a non-zero code or any exception from request reaches the caller
 * directly.
 */
suspend fun <T> requestData(
    request: suspend () -> BaseResponse<T>
): T {
    val response = request()

    if (response.code != 0) {
        throw NetWorkException.ResponseCodeException(response.msg)
    }

    // T is erased here, so this cast checks nothing at runtime and null data is returned as is.
    @Suppress("UNCHECKED_CAST")
    return response.data as T
}

/**
 *@Description:
 * 混合数据源
 * 本地 + 远程
 * 当有数据返回 如有异常 抛给 catch
 * 如果发生网络异常（网络未连接）、考虑尝试获取本地数据。
 * 本地数据尝试获取成功 则正常返回。
 * 本地数据尝试获取失败 则返回网络异常。
 */
@OptIn(ExperimentalStdlibApi::class)
inline fun <reified T> whenConnectErrorTryCacheData(crossinline request: suspend () -> BaseResponse<T>): Flow<BaseResponseResult<T>> =
    flow {
        val responseData = requestData { request() }
        emit(BaseResponseResult.success(responseData))
    }.flowOn(Dispatchers.IO)
        .catch {
            when (it) {
                is ConnectException, is UnknownHostException -> {
                    // The exception message is expected to carry the cached response JSON
                    val result: BaseResponseResult<T> = runCatching {
                        // T is reified, so its runtime class can build the parameterized
                        // BaseResponse type the adapter needs.
                        val elementType = T::class.java
                        val baseResponseAdapter =
                            moshi.adapter<BaseResponse<T>>(baseResponseType(elementType))

                        // A null message becomes the text null, which parses to null, and the !!
                        // then throws; that failure and any parse error fall through to getOrElse.
                        val response = baseResponseAdapter.fromJson(it.message.toString())!!
                        BaseResponseResult.Success(response.data as T)
                    }.onFailure { ex ->
                        LogUtils.e(ex.stackTraceToString())
                    }.getOrElse {
                        BaseResponseResult.Failure(
                            NetWorkException.NetWorkConnectionException(
                                StringUtils.getString(
                                    R.string.V4
                                )
                            )
                        )
                    }
                    // Exactly one result is emitted whether the cached parse worked or not.
                    emit(result)
                }

                is CertificateNotYetValidException -> emit(
                    BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException("设备时间异常"))
                )

                else -> emit(BaseResponseResult.Failure(it))
            }
        }
