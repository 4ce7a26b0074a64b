/*
 * Saves the LoginUserData from a successful result into UserConstants.userData; Failure and
 * Loading results are ignored.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.constants.UserConstants
import kotlinx.coroutines.flow.FlowCollector

/**
 * 用户数据收集器
 * 保存请求成功时返回的用户数据
 */
class UserDataLogCollector<T> : FlowCollector<BaseResponseResult<T>> {
    override suspend fun emit(value: BaseResponseResult<T>) {
        when (value) {
            is BaseResponseResult.Success -> {
                // Checked before the cast, so a Success carrying another type leaves the stored
                // user data as it was.
                if (value.value is LoginUserData) {
                    UserConstants.userData = value.value as LoginUserData
                } else {
                    ClassCastException()
                }
            }

            is BaseResponseResult.Failure -> {
            }

            is BaseResponseResult.Loading -> {
            }
        }
    }
}
