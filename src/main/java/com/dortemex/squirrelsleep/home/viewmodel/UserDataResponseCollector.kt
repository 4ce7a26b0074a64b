/*
 * Handles results of a user data request. A Success holding LoginUserData is stored in
 * UserConstants.userData. A Success of another type, or any Failure, launches a fresh
 * InitUserDataAction on the view model, so the load starts over; Loading is ignored.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * 用户数据收集器
 * 处理用户数据请求的流式响应
 */
class UserDataResponseCollector<T>(
    private val model: SplashViewModel,
    private val info: PlatformInfo,
) : FlowCollector<BaseResponseResult<T>> {
    override suspend fun emit(value: BaseResponseResult<T>) {
        when (value) {
            is BaseResponseResult.Success -> {
                if (value.value is LoginUserData) {
                    UserConstants.userData = value.value as LoginUserData
                } else {
                    ClassCastException()
                    // Launched rather than awaited, so emit returns at once and the new load runs
                    // in its own coroutine.
                    model.launch {
                        InitUserDataAction(model, info).invoke()
                    }
                }
            }

            is BaseResponseResult.Failure -> {
                // Any failure restarts the whole user data load with a new InitUserDataAction.
                model.launch {
                    InitUserDataAction(model, info).invoke()
                }
            }

            is BaseResponseResult.Loading -> {
            }
        }
    }
}
