/*
 * Receives banner results from a flow and, on success, publishes the list to the splash view
 * model's banner data. Loading and failure results leave that data unchanged.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.BannerResponse
import kotlinx.coroutines.flow.FlowCollector

class BannersCollector(val viewModel: SplashViewModel) :
    FlowCollector<BaseResponseResult<List<BannerResponse>>> {
    override suspend fun emit(value: BaseResponseResult<List<BannerResponse>>) {
        when (value) {
            is BaseResponseResult.Failure -> {}
            is BaseResponseResult.Loading -> {}
            is BaseResponseResult.Success -> {
                if (value.value is List<*>) {
                    // Each success replaces the previously published banner list as a whole.
                    viewModel.bannersMutableData.value = value.value as List<BannerResponse>
                } else {
                    ClassCastException()
                }
            }
        }
    }
}
