/*
 * Handles each result of the WeChat bind request for MineThirdAccountBindViewModel. A success
 * carrying a BindWechatResponse emits the bind event and replaces every WECHAT authorization item
 * with a single bound one built from the response. Failures are written to the bind message. The
 * view model collects repository.bindWechat with this class after the login SDK reports a
 * WE_CHAT_AUTH auth code, and the collector edits that view model's internal state directly.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.AuthItem
import com.dortemex.squirrelsleep.home.model.BindWechatResponse
import com.dortemex.squirrelsleep.home.service.BindAuthType
import kotlinx.coroutines.flow.FlowCollector

/**
 * 绑定微信 网络返回结果处理
 */
class BindWechatResultCollector<T>(
        private val viewModel: MineThirdAccountBindViewModel,
        other: MineThirdAccountBindViewModel
    ) : FlowCollector<BaseResponseResult<T>> {
        /**
         * Each flow element is handled before the next is requested, so results apply in the order
         * the repository emits them.
         */
        override suspend fun emit(value: BaseResponseResult<T>) {
            handleResult(value)
        }

        /**
         * Loading elements are ignored. The view model has already set its loading flag before
         * this collector runs.
         */
        private suspend fun handleResult(result: BaseResponseResult<T>) {
            when (result) {
                is BaseResponseResult.Success -> {
                    // 判断返回数据类型
                    if (result.value is BindWechatResponse) {
                        // The response exposes lowercase openid and nickname, which are mapped
                        // onto the AuthItem fields openId and nickName below. If no authorization
                        // data has been posted yet, the let yields null and null is posted.
                        val wechatResponse = result.value as BindWechatResponse
                        // 发送绑定成功事件
                        viewModel._bindEventFlow.tryEmit(Unit)
                        // 更新用户授权数据
                        viewModel._userAuthLiveData.postValue(viewModel._userAuthLiveData.value?.let { userAuth ->
                            userAuth.copy(
                                authItems = userAuth.authItems.asSequence()
                                    .filter { it.authType != BindAuthType.WECHAT.value }
                                    .toMutableList()
                                    .apply {
                                        // The item is appended after the old WECHAT entries are
                                        // dropped. For example, [ALI bound, WECHAT unbound]
                                        // becomes [ALI bound, WECHAT with status 1].
                                        add(
                                            AuthItem(
                                                openId = wechatResponse.openid,
                                                _bindStatus = 1, // 已绑定
                                                authType = BindAuthType.WECHAT.value,
                                                nickName = wechatResponse.nickname
                                            )
                                        )
                                    })
                        })
                    } else {
                        // Any other success payload type skips the event and the data update and
                        // only sets the bind message.
                        viewModel._bindMessage.value = ClassCastException().message.orEmpty()
                    }
                }

                is BaseResponseResult.Failure -> viewModel._bindMessage.value = (result.value as Throwable).message.orEmpty()
                is BaseResponseResult.Loading -> {
                }
            }
        }
    }
