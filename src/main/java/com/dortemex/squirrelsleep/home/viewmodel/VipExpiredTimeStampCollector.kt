/*
 * Applies each result of a VIP expiry-timestamp request to app state. A success or a
 * PreVipExpiredTimeStampException stores a response in homeViewModel.vipExpiredTimeStampFlow and
 * sets UserConstants.isEnabled from its hasVip(). It then calls onSuccess or onFallback
 * respectively. A NullTimeStampException stores the placeholder response (-1L, -1L, -2, -1L),
 * turns VIP off and calls onFallback. Any other failure stores the same placeholder and turns VIP
 * off, then shows a toast without calling either callback.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.blankj.utilcode.util.ToastUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.home.model.GetVipExpiredTimeStampResponse
import com.dortemex.squirrelsleep.home.throwable.NullTimeStampException
import com.dortemex.squirrelsleep.home.throwable.PreVipExpiredTimeStampException
import kotlinx.coroutines.flow.FlowCollector

internal class VipExpiredTimeStampCollector<T>(
    private val homeViewModel: HomeViewModel,
    private val onSuccess: suspend (GetVipExpiredTimeStampResponse) -> Unit,
    private val onFallback: suspend (GetVipExpiredTimeStampResponse) -> Unit
) : FlowCollector<BaseResponseResult<T>> {
    override suspend fun emit(value: BaseResponseResult<T>) {
        // Casting to the star-projected type lets the Success payload be checked against
        // GetVipExpiredTimeStampResponse at runtime, since T itself is erased.
        when (val r = value as BaseResponseResult<*>) {
            is BaseResponseResult.Success -> when (val t = r.value) {
                is GetVipExpiredTimeStampResponse -> {
                    // The flow value and isEnabled are updated before onSuccess runs, so the
                    // callback already sees the new state.
                    homeViewModel.vipExpiredTimeStampFlow.value = t
                    UserConstants.isEnabled = t.hasVip()
                    onSuccess(t)
                }

                else -> {
                    // Unexpected payload type is handled like a failed request
                    when (val ex: Throwable = ClassCastException()) {
                        is PreVipExpiredTimeStampException -> {
                            homeViewModel.vipExpiredTimeStampFlow.value = ex.data
                            UserConstants.isEnabled = ex.data.hasVip()
                            onFallback(ex.data)
                        }

                        is NullTimeStampException -> {
                            homeViewModel.vipExpiredTimeStampFlow.value =
                                GetVipExpiredTimeStampResponse(-1L, -1L, -2, -1L)
                            UserConstants.isEnabled = false
                            onFallback(GetVipExpiredTimeStampResponse(-1L, -1L, -2, -1L))
                        }

                        else -> {
                            // Stores the placeholder, turns VIP off and toasts the exception's
                            // message, falling back to a fixed network-failure text when the
                            // message is null. No callback is invoked.
                            homeViewModel.vipExpiredTimeStampFlow.value =
                                GetVipExpiredTimeStampResponse(-1L, -1L, -2, -1L)
                            UserConstants.isEnabled = false
                            ToastUtils.showShort(ex.message ?: "网络连接失败，请重试")
                        }
                    }
                }
            }

            is BaseResponseResult.Failure -> when (val ex = r.value as Throwable) {
                is PreVipExpiredTimeStampException -> {
                    // The exception's data carries a usable response, so it is published and
                    // decides isEnabled just as a success would, but onFallback is called instead
                    // of onSuccess.
                    homeViewModel.vipExpiredTimeStampFlow.value = ex.data
                    UserConstants.isEnabled = ex.data.hasVip()
                    onFallback(ex.data)
                }

                is NullTimeStampException -> {
                    // onFallback receives a separate instance holding the same placeholder values
                    // as the one stored in the flow.
                    homeViewModel.vipExpiredTimeStampFlow.value =
                        GetVipExpiredTimeStampResponse(-1L, -1L, -2, -1L)
                    UserConstants.isEnabled = false
                    onFallback(GetVipExpiredTimeStampResponse(-1L, -1L, -2, -1L))
                }

                else -> {
                    homeViewModel.vipExpiredTimeStampFlow.value =
                        GetVipExpiredTimeStampResponse(-1L, -1L, -2, -1L)
                    UserConstants.isEnabled = false
                    ToastUtils.showShort(ex.message ?: "网络连接失败，请重试")
                }
            }

            is BaseResponseResult.Loading -> r.value as Int
        }
    }

}
