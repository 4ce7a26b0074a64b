/*
 * Sets the splash view model's first start flag to true once a success result arrives, whatever
 * its payload. Loading and failure results change nothing.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import kotlinx.coroutines.flow.FlowCollector

class FirstStartCollector(private val viewModel: SplashViewModel) :
    FlowCollector<BaseResponseResult<Any?>> {
    override suspend fun emit(responseResult: BaseResponseResult<Any?>) {
        when (responseResult) {
            is BaseResponseResult.Loading -> {}
            is BaseResponseResult.Failure -> {}
            is BaseResponseResult.Success -> {
                responseResult.value
                // Repeated successes set the same true value again.
                viewModel.setFirstStart(true)
            }
        }
    }
}
