/*
 * Redeems a membership code by collecting the repository's result flow for it. A successful
 * RedeemVipResponse, or a null payload, goes to the caller's callback, and failures become short
 * toasts.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.blankj.utilcode.util.ToastUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.home.model.RedeemVipResponse
import com.dortemex.squirrelsleep.home.repository.PayRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class MembershipRedeemViewModel @Inject constructor(
    private val payRepository: PayRepository
) : BaseViewModel() {

    /**
     * onSuccess runs once for each Success the flow emits, so a flow with several successes
     * triggers it several times.
     */
    fun redeemVip(code: String, onSuccess: (RedeemVipResponse) -> Unit) {
        launch {
            payRepository.redeemVip(code).collect {
                // A Success whose payload is some other type shows an empty toast, because a
                // ClassCastException built with no arguments has a null message.
                when (it) {
                    is BaseResponseResult.Success ->
                        if (it.value == null || it.value is RedeemVipResponse) {
                            // A null payload is handed on to the callback unchanged
                            @Suppress("UNCHECKED_CAST")
                            val callback = onSuccess as (RedeemVipResponse?) -> Unit
                            callback(it.value as RedeemVipResponse?)
                        } else ToastUtils.showShort((ClassCastException().message ?: ""))

                    is BaseResponseResult.Failure -> ToastUtils.showShort(((it.value as Throwable).message ?: ""))

                    is BaseResponseResult.Loading -> it.value as Int
                }
            }
        }
    }
}
