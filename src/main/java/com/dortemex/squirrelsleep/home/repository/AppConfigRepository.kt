/*
 * Wraps each AppConfigService call in a cold Kotlin flow that emits exactly one
 * BaseResponseResult, so callers handle success and failure as values instead of exceptions. Every
 * method follows the same path: the service call runs on Dispatchers.IO, a response code other
 * than 0 or an unexpected payload is thrown as an exception, and otherwise a success result is
 * emitted. The catch stage sits after flowOn, so it sees exceptions from that upstream IO work. It
 * turns connection, unknown-host and certificate-validity errors into NetWorkConnectionException
 * failures and passes anything else unchanged inside Failure. Nothing runs until the returned flow
 * is collected, and each collection repeats the request.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseRepository
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.AppStateRequest
import com.dortemex.squirrelsleep.home.model.AppUpgradeResponse
import com.dortemex.squirrelsleep.home.model.BannerResponse
import com.dortemex.squirrelsleep.home.model.ReportUserPushDeviceRequest
import com.dortemex.squirrelsleep.home.model.SpecialDateListItem
import com.dortemex.squirrelsleep.home.service.AppConfigService
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * AppConfig Repository
 */
class AppConfigRepository @Inject constructor(
    private val appConfigService: AppConfigService
) : BaseRepository {

    /**
     * Reports whether the app is in the foreground; the payload is forwarded as it is, with no
     * type check.
     */
    suspend fun appStateChange(isForeground: Boolean) = flow {
        val response = appConfigService.postAppState(AppStateRequest(isForeground))
        // Code 0 is the only success code. Any other value, with the server's msg as its message,
        // falls to the else branch below and reaches the collector as Failure wrapping this
        // ResponseCodeException.
        if (response.code != 0) {
            throw NetWorkException.ResponseCodeException(response.msg)
        }
        emit(BaseResponseResult.success(response.data))
    }.flowOn(Dispatchers.IO)
        .catch { throwable ->
            LogUtils.e(throwable.stackTraceToString())
            // Because catch is placed after flowOn, it runs in the collector's context and handles
            // only upstream errors; an exception thrown by the collector's own code is not caught
            // here.
            when (throwable) {
                is ConnectException, is UnknownHostException -> {
                    // A refused connection and a failed DNS lookup map to the same failure, whose
                    // message comes from the string resource, so the caller cannot tell them
                    // apart.
                    emit(
                        BaseResponseResult.Failure(
                            NetWorkException.NetWorkConnectionException(
                                StringUtils.getString(R.string.V4)
                            )
                        )
                    )
                }

                is CertificateNotYetValidException -> {
                    // A certificate that is not yet valid is reported as a connection failure with
                    // a fixed message instead of the resource string.
                    emit(
                        BaseResponseResult.Failure(
                            NetWorkException.NetWorkConnectionException("设备时间异常")
                        )
                    )
                }

                else -> {
                    emit(
                        BaseResponseResult.Failure(
                            throwable
                        )
                    )
                }
            }
        }


    suspend fun checkUpgrade() = flow {
        val response = appConfigService.checkUpgrade()
        if (response.code != 0) {
            throw NetWorkException.ResponseCodeException(response.msg)
        }
        val data = response.data
        // a non-null payload of another type is rejected
        if (data != null && data !is AppUpgradeResponse) {
            // Unlike the list endpoints, a null payload passes this check and is emitted as
            // success, so collectors must handle a null upgrade response. The thrown
            // ClassCastException carries the server msg and ends in the else branch.
            throw ClassCastException(response.msg)
        }
        emit(BaseResponseResult.success(response.data))
    }.flowOn(Dispatchers.IO)
        .catch { throwable ->
            LogUtils.e(throwable.stackTraceToString())
            when (throwable) {
                is ConnectException, is UnknownHostException -> {
                    emit(
                        BaseResponseResult.Failure(
                            NetWorkException.NetWorkConnectionException(
                                StringUtils.getString(R.string.V4)
                            )
                        )
                    )
                }

                is CertificateNotYetValidException -> {
                    emit(
                        BaseResponseResult.Failure(
                            NetWorkException.NetWorkConnectionException("设备时间异常")
                        )
                    )
                }

                else -> {
                    emit(
                        BaseResponseResult.Failure(
                            throwable
                        )
                    )
                }
            }
        }

    /**
     * poster
     * @param pageCode String
     */
    suspend fun getBanners(pageCode: String = "all") = flow {
        // pageCode defaults to "all" when the caller passes nothing.
        val response = appConfigService.getBanners(pageCode)
        if (response.code != 0) {
            throw NetWorkException.ResponseCodeException(response.msg)
        }
        // a missing or non-list payload is rejected
        if (response.data !is List<*>) {
            throw ClassCastException(response.msg)
        }
        // The check above covers only the container; element types are not inspected here, since
        // generic element types are erased at runtime.
        emit(BaseResponseResult.success(response.data as List<BannerResponse>))
    }.flowOn(Dispatchers.IO)
        .catch { throwable ->
            LogUtils.e(throwable.stackTraceToString())
            when (throwable) {
                is ConnectException, is UnknownHostException -> {
                    emit(
                        BaseResponseResult.Failure(
                            NetWorkException.NetWorkConnectionException(
                                StringUtils.getString(R.string.V4)
                            )
                        )
                    )
                }

                is CertificateNotYetValidException -> {
                    emit(
                        BaseResponseResult.Failure(
                            NetWorkException.NetWorkConnectionException("设备时间异常")
                        )
                    )
                }

                else -> {
                    emit(
                        BaseResponseResult.Failure(
                            throwable
                        )
                    )
                }
            }
        }

    /**
     * 获取特殊日期列表
     * @param year Int
     */
    suspend fun getSpecialDateList(year: Int) = flow {
        // year is passed straight to the service; its range is not checked here.
        val response = appConfigService.getSpecialDateList(year)
        if (response.code != 0) {
            throw NetWorkException.ResponseCodeException(response.msg)
        }
        // a missing or non-list payload is rejected
        if (response.data !is List<*>) {
            throw ClassCastException(response.msg)
        }
        // Same shape as getBanners: an empty list passes and is emitted as success, while null
        // data fails with ClassCastException.
        emit(BaseResponseResult.success(response.data as List<SpecialDateListItem>))
    }.flowOn(Dispatchers.IO)
        .catch { throwable ->
            LogUtils.e(throwable.stackTraceToString())
            when (throwable) {
                is ConnectException, is UnknownHostException -> {
                    emit(
                        BaseResponseResult.Failure(
                            NetWorkException.NetWorkConnectionException(
                                StringUtils.getString(R.string.V4)
                            )
                        )
                    )
                }

                is CertificateNotYetValidException -> {
                    emit(
                        BaseResponseResult.Failure(
                            NetWorkException.NetWorkConnectionException("设备时间异常")
                        )
                    )
                }

                else -> {
                    emit(
                        BaseResponseResult.Failure(
                            throwable
                        )
                    )
                }
            }
        }


    /**
     * Report user push device
     * @param platForm Int
     * @param registerID String
     */
    suspend fun reportUserPushDevice(
        platForm: Int,
        registerID: String
    ) = flow {
        // platForm and registerID are sent unchanged in one request body; neither is validated
        // here.
        val response = appConfigService.reportUserPushDevice(
            ReportUserPushDeviceRequest(
                platForm,
                registerID
            )
        )
        if (response.code != 0) {
            throw NetWorkException.ResponseCodeException(response.msg)
        }
        // As with appStateChange, the data field is emitted without a type check.
        emit(BaseResponseResult.success(response.data))
    }.flowOn(Dispatchers.IO)
        .catch { throwable ->
            LogUtils.e(throwable.stackTraceToString())
            when (throwable) {
                is ConnectException, is UnknownHostException -> {
                    emit(
                        BaseResponseResult.Failure(
                            NetWorkException.NetWorkConnectionException(
                                StringUtils.getString(R.string.V4)
                            )
                        )
                    )
                }

                is CertificateNotYetValidException -> {
                    emit(
                        BaseResponseResult.Failure(
                            NetWorkException.NetWorkConnectionException("设备时间异常")
                        )
                    )
                }

                else -> {
                    emit(
                        BaseResponseResult.Failure(
                            throwable
                        )
                    )
                }
            }
        }

}
