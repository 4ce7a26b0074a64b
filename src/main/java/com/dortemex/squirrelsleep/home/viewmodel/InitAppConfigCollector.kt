/*
 * Stores the app config result in the splash view model on success and starts another fetch on
 * failure. That fetch goes through the view model's launch, using the block that
 * initAppConfigBlock builds from the stored view model and platform info.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import com.dortemex.squirrelsleep.home.model.InitAppConfigResponse
import kotlinx.coroutines.flow.FlowCollector

class InitAppConfigCollector(
    private val viewModel: SplashViewModel,
    viewModelParam: SplashViewModel,
    private val platformInfo: PlatformInfo,
) :
    FlowCollector<BaseResponseResult<InitAppConfigResponse>> {
    override suspend fun emit(value: BaseResponseResult<InitAppConfigResponse>) {
        when (value) {
            is BaseResponseResult.Loading -> {}
            is BaseResponseResult.Failure -> {
                // Each failure launches a fresh attempt instead of passing the error on. Loading
                // results are ignored.
                viewModel.launch(block = viewModel.initAppConfigBlock(viewModel, platformInfo))
            }

            is BaseResponseResult.Success -> {
                if (value.value is InitAppConfigResponse) {
                    viewModel.initAppConfigState.value = value.value as InitAppConfigResponse
                } else {
                    ClassCastException()
                    viewModel.launch(block = viewModel.initAppConfigBlock(viewModel, platformInfo))

                }
            }
        }
    }
}
