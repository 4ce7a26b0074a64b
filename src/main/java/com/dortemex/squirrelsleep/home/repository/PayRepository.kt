/*
 * Wraps the payment service calls in cold Flows of BaseResponseResult that never end in an
 * exception. Each flow calls the service on the IO dispatcher, requires code 0 and data of the
 * expected type, and emits a success. Its trailing catch turns connection or DNS errors into a
 * connection failure with a localized message, and a not-yet-valid certificate into a device-clock
 * failure. Every other error is emitted unchanged. The VIP expiry lookup also throttles requests
 * through ThrottleTaskExt.lastRunTimes and keeps the last good response per user id in vipCache,
 * which it falls back on when the server cannot answer.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseRepository
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.MMKVMapValueAdapterDelegate
import com.dortemex.squirrelsleep.core.ext.ThrottleTaskExt
import com.dortemex.squirrelsleep.core.network.config_moshi.mapType
import com.dortemex.squirrelsleep.core.network.config_moshi.moshi
import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.CommodityBean
import com.dortemex.squirrelsleep.home.model.GetVipExpiredTimeStampResponse
import com.dortemex.squirrelsleep.home.model.PayPreCreateRequest
import com.dortemex.squirrelsleep.home.model.PayPreCreateResponse
import com.dortemex.squirrelsleep.home.model.RedeemVipRequest
import com.dortemex.squirrelsleep.home.model.RedeemVipResponse
import com.dortemex.squirrelsleep.home.service.PayService
import com.dortemex.squirrelsleep.home.throwable.NullTimeStampException
import com.dortemex.squirrelsleep.home.throwable.PreVipExpiredTimeStampException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException
import javax.inject.Inject

/**
 * Each public method is suspend but only builds a cold flow, so the service is called once per
 * collection, not when the method returns.
 */
class PayRepository @Inject constructor(private val service: PayService) : BaseRepository {
    // MMKV 里的值 类型是键值对 键是用户ID 因此我们要设置一个映射关系
    val vipCache: MMKVMapValueAdapterDelegate<GetVipExpiredTimeStampResponse> = MMKVMapValueAdapterDelegate(
        "_prev_vip__",
        moshi.adapter(mapType(String::class.java, GetVipExpiredTimeStampResponse::class.java)),
    )

    /**
     * 商品列表
     */
    suspend fun getCommodityList(): Flow<BaseResponseResult<CommodityBean>> {
        // flowOn sits before catch, so the service call runs on IO while the catch block emits in
        // the collector's context.
        return flow {
            val response = service.getCommodityList()
            // A non-zero code becomes a ResponseCodeException carrying the server msg, which the
            // catch block below emits as a Failure.
            if (response.code != 0) throw NetWorkException.ResponseCodeException(response.msg)
            // The is-check also fails for null data, so a code-0 reply without data ends as a
            // ClassCastException failure.
            if (response.data !is CommodityBean) throw (ClassCastException(response.msg))
            emit(BaseResponseResult.success(response.data as CommodityBean))
        }.flowOn(Dispatchers.IO).catch {
            // Every error is logged before it is mapped.
            LogUtils.e(it.stackTraceToString())
            // A refused connection or an unresolved host both get the same localized message from
            // a string resource.
            if (it is ConnectException || it is UnknownHostException) {
                val errorStr = StringUtils.getString(
                    R.string.V4,
                )
                emit(
                    BaseResponseResult.Failure(
                        NetWorkException.NetWorkConnectionException(
                            errorStr,
                        ),
                    ),
                )
            } else if (it is CertificateNotYetValidException) {
                // This exception means the certificate's start date lies after the device clock,
                // so the failure names the device time.
                emit(BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException("设备时间异常")))
            } else {
                // Server-code, type and any other errors reach the collector as the original
                // throwable.
                emit(BaseResponseResult.Failure(it))
            }
        }
    }

    /**
     * mustRefresh false goes through the 60-second throttle and may answer from cache. true always
     * calls the server.
     */
    suspend fun getVipExpiredTimeStamp(
        mustRefresh: Boolean = false,
    ): Flow<BaseResponseResult<GetVipExpiredTimeStampResponse>> {
        return flow {
            // 1. 获取请求结果
            val result = if (!mustRefresh) {
                // 节流：成功请求后 60 秒内不再请求接口，改用缓存的数据
                val key = "vipState"
                // now is read once, so the throttle check and the stored deadline use the same
                // instant.
                val now = System.currentTimeMillis()
                // lastRunTimes holds the next allowed time, not the last run. Example: a success
                // at t=1000 stores 61000, so a call at 30000 reads the cache and one at 61001 asks
                // the server. A missing key counts as 0, so the first call always asks.
                if (now > (ThrottleTaskExt.lastRunTimes[key] ?: 0L)) {
                    // This call is not wrapped, so a connection error skips the cache fallback and
                    // reaches catch as a connection failure.
                    val realResponse = service.getVipExpiredTimeStamp()
                    when (realResponse.code != 0) {
                        true -> {
                            // Cached entries are keyed by the user id as a string.
                            val prvVip = vipCache.get(UserConstants.userData?.userId.toString())
                            // remainDays counts whole days since expiry: ms / 3600 / 1000 / 24.
                            // Example: 3 days past expiry, 259200000 / 86400000 = 3. Before expiry
                            // the difference is negative, so it is clamped to 0.
                            val expiredVip =
                                prvVip?.copy(
                                    currentTimeStamp = System.currentTimeMillis(),
                                    remainDays = if (((System.currentTimeMillis() - prvVip.expireTimeStamp) / 3600 / 1000 / 24).toInt() > 0) ((System.currentTimeMillis() - prvVip.expireTimeStamp) / 3600 / 1000 / 24).toInt() else 0,
                                )
                                    ?: GetVipExpiredTimeStampResponse(
                                        -1L,
                                        -1L,
                                        -2,
                                        -1L,
                                    )
                            // The fallback travels inside the exception. The catch block emits it
                            // as Failure(it), so the collector must unwrap it from there.
                            throw PreVipExpiredTimeStampException(expiredVip)
                        }

                        false -> {
                            // Code 0 without data sets no deadline, so the next call asks the
                            // server again.
                            if (realResponse.data == null) throw NullTimeStampException(
                                GetVipExpiredTimeStampResponse(
                                    -1L,
                                    -1L,
                                    -2,
                                    -1L,
                                ),
                            )
                            // The deadline moves forward only after a successful reply that has
                            // data.
                            ThrottleTaskExt.lastRunTimes[key] = now + 60000
                            // When no user is set, userData?.userId.toString() yields "null", so
                            // entries are then stored under that key.
                            realResponse.data?.let { vipCache.set(UserConstants.userData?.userId.toString(), it) }
                            // The live response still goes through the shared checks after the
                            // when.
                            realResponse
                        }
                    }
                } else {
                    // Inside the throttle window no request is made, and the answer comes from the
                    // cache alone.
                    val beforeData = vipCache.get(UserConstants.userData?.userId.toString())
                    // Unlike the failure branches, an empty cache here yields the sentinel as a
                    // success, not as a failure.
                    val expiredVip = if (beforeData == null) {
                        GetVipExpiredTimeStampResponse(
                            -1L,
                            -1L,
                            -2,
                            -1L,
                        )
                    } else {
                        // Unlike the fallback branches, remainDays is not clamped here. It is
                        // negative before expiry, and truncation gives -1 for -1.5 days.
                        beforeData.copy(
                            currentTimeStamp = System.currentTimeMillis(),
                            remainDays = ((System.currentTimeMillis() - beforeData.expireTimeStamp) / 3600 / 1000 / 24).toInt(),
                        )
                    }
                    // Code 0 lets this synthetic response pass the checks that follow.
                    BaseResponse(0, expiredVip, "beforeData")
                }
            } else {
                // runCatching turns every throwable, including connection errors, into a failure.
                // In this path those errors therefore surface as PreVipExpiredTimeStampException
                // rather than as connection failures.
                val realResponse = runCatching { service.getVipExpiredTimeStamp() }
                // A reply with a non-zero code counts as success here and fails later, at the code
                // check.
                when (realResponse.isFailure) {
                    true -> {
                        val prvVip = vipCache.get(UserConstants.userData?.userId.toString())
                        val expiredVip =
                            prvVip?.copy(
                                currentTimeStamp = System.currentTimeMillis(),
                                remainDays = if (((System.currentTimeMillis() - prvVip.expireTimeStamp) / 3600 / 1000 / 24).toInt() > 0) ((System.currentTimeMillis() - prvVip.expireTimeStamp) / 3600 / 1000 / 24).toInt() else 0,
                            )
                                ?: GetVipExpiredTimeStampResponse(
                                    -1L,
                                    -1L,
                                    -2,
                                    -1L,
                                )
                        // This is the same fallback as the unforced path, and it is carried to the
                        // collector the same way.
                        throw PreVipExpiredTimeStampException(expiredVip)
                    }

                    false -> {
                        // getOrThrow cannot throw here because isFailure is false.
                        realResponse.getOrThrow().let {
                            // Data is cached whenever it is non-null, before the code is checked.
                            // This path leaves the throttle deadline unchanged.
                            it.data?.let { res -> vipCache.set(UserConstants.userData?.userId.toString(), res) }
                            it
                        }
                    }
                }
            }
            // All three paths converge here. A cached or sentinel result always has code 0 and
            // passes.
            if (result.code != 0) throw NetWorkException.ResponseCodeException(result.msg)
            // This also rejects null data from a forced refresh.
            if (result.data !is GetVipExpiredTimeStampResponse) throw (ClassCastException(result.msg))
            emit(BaseResponseResult.success(result.data as GetVipExpiredTimeStampResponse))
        }.flowOn(Dispatchers.IO).catch {
            LogUtils.e(it.stackTraceToString())
            if (it is ConnectException || it is UnknownHostException) {
                val errorStr = StringUtils.getString(
                    R.string.V4,
                )
                emit(
                    BaseResponseResult.Failure(
                        NetWorkException.NetWorkConnectionException(
                            errorStr,
                        ),
                    ),
                )
            } else if (it is CertificateNotYetValidException) {
                emit(BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException("设备时间异常")))
            } else {
                // PreVipExpiredTimeStampException and NullTimeStampException land here and keep
                // their carried values.
                emit(BaseResponseResult.Failure(it))
            }
        }
    }

    /**
     * 预下单
     * @param commodityId 商品ID
     * @param payType 支付类型
     * @param payFrom 支付来源
     */
    suspend fun preCreateCommodity(
        commodityId: Long,
        payType: Int,
        payFrom: Int,
    ): Flow<BaseResponseResult<PayPreCreateResponse>> {
        return flow {
            // The three arguments are passed through to the request unchanged.
            val response = service.preCreateOrder(
                PayPreCreateRequest(
                    commodityId = commodityId,
                    payType = payType,
                    payFrom = payFrom,
                ),
            )
            // These are the same code and type rules as the commodity list.
            if (response.code != 0) throw NetWorkException.ResponseCodeException(response.msg)
            if (response.data !is PayPreCreateResponse) throw (ClassCastException(response.msg))
            emit(BaseResponseResult.success(response.data as PayPreCreateResponse))
        }.flowOn(Dispatchers.IO).catch {
            LogUtils.e(it.stackTraceToString())
            // This catch maps errors the same way as the other flows.
            if (it is ConnectException || it is UnknownHostException) {
                val errorStr = StringUtils.getString(
                    R.string.V4,
                )
                emit(
                    BaseResponseResult.Failure(
                        NetWorkException.NetWorkConnectionException(
                            errorStr,
                        ),
                    ),
                )
            } else if (it is CertificateNotYetValidException) {
                emit(BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException("设备时间异常")))
            } else {
                emit(BaseResponseResult.Failure(it))
            }
        }
    }

    // 核销方案
    suspend fun redeemVip(
        code: String,
    ): Flow<BaseResponseResult<RedeemVipResponse?>> {
        return flow {
            // The code is sent as the redeem code without any checking.
            val response = service.redeemVip(
                RedeemVipRequest(redeemCode = code),
            )
            if (response.code != 0) throw NetWorkException.ResponseCodeException(response.msg)
            // Null data is allowed here. Only data that is non-null and of another type is
            // rejected.
            if (response.data != null && response.data !is RedeemVipResponse) throw (ClassCastException(
                response.msg,
            ))
            // A successful redeem may carry null, so collectors must handle a null value.
            emit(BaseResponseResult.success(response.data as RedeemVipResponse?))
        }.flowOn(Dispatchers.IO).catch {
            LogUtils.e(it.stackTraceToString())
            // This catch maps errors the same way as the other flows.
            if (it is ConnectException || it is UnknownHostException) {
                val errorStr = StringUtils.getString(
                    R.string.V4,
                )
                emit(
                    BaseResponseResult.Failure(
                        NetWorkException.NetWorkConnectionException(
                            errorStr,
                        ),
                    ),
                )
            } else if (it is CertificateNotYetValidException) {
                emit(BaseResponseResult.Failure(NetWorkException.NetWorkConnectionException("设备时间异常")))
            } else {
                emit(BaseResponseResult.Failure(it))
            }
        }
    }
}
