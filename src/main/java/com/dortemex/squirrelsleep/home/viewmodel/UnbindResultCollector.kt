/*
 * Applies the result of an unbind request to MineThirdAccountBindViewModel. On success the cached
 * authorization data loses every item of the unbound type, and on failure the error message goes
 * to the bind message LiveData. The view model creates one instance per unbind call, passing the
 * same type it asked the repository to remove.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.service.BindAuthType
import kotlinx.coroutines.flow.FlowCollector

/**
 * 解绑 网络返回结果处理
 */
class UnbindResultCollector<T>(
        private val viewModel: MineThirdAccountBindViewModel,
        private val type: BindAuthType,
        other: MineThirdAccountBindViewModel
    ) : FlowCollector<BaseResponseResult<T>> {
        /**
         * Each result is handled in emission order before the next one is collected.
         */
        override suspend fun emit(value: BaseResponseResult<T>) {
            handleResult(value)
        }

        private suspend fun handleResult(result: BaseResponseResult<T>) {
            // For example, unbinding WECHAT from [WECHAT, ALI] posts [ALI]. If no data was loaded,
            // null is posted. Loading results are ignored.
            when (result) {
                is BaseResponseResult.Success -> {
                    // 移除已解绑类型的授权项
                    viewModel._userAuthLiveData.postValue(viewModel._userAuthLiveData.value?.let { userAuth ->
                        userAuth.copy(
                            authItems = userAuth.authItems.asSequence().filter { it.authType != type.value }.toMutableList()
                        )
                    })
                }

                is BaseResponseResult.Failure -> viewModel._bindMessage.value = (result.value as Throwable).message.orEmpty()
                is BaseResponseResult.Loading -> {
                }
            }
        }
    }
