/*
 * Drives the VIP purchase screen: getCommodityList loads product data into the commodity state,
 * and preCreateCommodity asks PayRepository to pre-create an order and emits the response on
 * preCreateResult for the screen to act on. Both methods collect a BaseResponseResult flow inside
 * launch. Errors and unexpected payload types are shown directly with ToastUtils, not passed
 * through a flow.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.blankj.utilcode.util.ToastUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.home.model.CommodityBean
import com.dortemex.squirrelsleep.home.model.PayPreCreateResponse
import com.dortemex.squirrelsleep.home.repository.PayRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import javax.inject.Inject

@HiltViewModel
class PayVipViewModel @Inject constructor(
    private val payRepository: PayRepository
): BaseViewModel() {
    /**
     * Starts as null until the first successful load; as a StateFlow it keeps only the latest bean
     * and does not re-emit one equal to the current value.
     */
    private val commodityState = MutableStateFlow<CommodityBean?>(null)
    val commodity: StateFlow<CommodityBean?> = commodityState

    /**
     * Public, mutable and without replay: a response emitted when nothing collects is lost. The
     * extra buffer lets tryEmit hand one response to a slow collector without suspending.
     */
    val preCreateResult = MutableSharedFlow<PayPreCreateResponse>(extraBufferCapacity = 1)

    fun getCommodityList() {
        launch {
            payRepository.getCommodityList().collect { result ->
                when (result) {
                    is BaseResponseResult.Success -> {
                        if (result.value is CommodityBean) {
                            commodityState.value = result.value as CommodityBean
                        } else {
                            ToastUtils.showShort(ClassCastException().message ?: "")
                        }
                    }

                    is BaseResponseResult.Failure -> {
                        // A null exception message falls back to an empty string, so a toast is
                        // still requested.
                        ToastUtils.showShort((result.value as Throwable).message ?: "")
                    }

                    is BaseResponseResult.Loading -> {
                        val showLoading = result.value as Int
                    }
                }
            }
        }
    }

    /**
     * Each call launches its own coroutine, so repeated calls can each end with a response on
     * preCreateResult.
     */
    fun preCreateCommodity(commodityId: Long, payType: Int, payFrom: Int){
        launch {
            payRepository.preCreateCommodity(commodityId, payType, payFrom).collect { result ->
                when (result) {
                    is BaseResponseResult.Success -> {
                        if (result.value is PayPreCreateResponse) {
                            // tryEmit returns false and drops this response if the one buffer slot
                            // is still held by an earlier response.
                            preCreateResult.tryEmit(result.value as PayPreCreateResponse)
                        } else {
                            ToastUtils.showShort(ClassCastException().message ?: "")
                        }
                    }

                    is BaseResponseResult.Failure -> {
                        ToastUtils.showShort((result.value as Throwable).message ?: "")
                    }

                    is BaseResponseResult.Loading -> {
                        val showLoading = result.value as Int
                    }
                }
            }
        }
    }

}
