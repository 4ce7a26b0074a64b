/*
 * Stores a successful app config result in the splash view model's config state, replacing any
 * earlier value. Unlike InitAppConfigCollector, this collector drops failures without starting
 * another fetch, and it ignores loading results too.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.InitAppConfigResponse
import kotlinx.coroutines.flow.FlowCollector

class InitAppConfigInnerCollector(private val viewModel: SplashViewModel) :
    FlowCollector<BaseResponseResult<InitAppConfigResponse>> {
    override suspend fun emit(value: BaseResponseResult<InitAppConfigResponse>) {
        when (value) {
            is BaseResponseResult.Failure -> {}
            is BaseResponseResult.Loading -> {}
            is BaseResponseResult.Success -> {
                if (value.value is InitAppConfigResponse) {
                    viewModel.initAppConfigState.value =
                        value.value as InitAppConfigResponse
                } else {
                    ClassCastException()
                }
            }
        }
    }
}
