/*
 * Fetches the login parameters from LoginRepository and publishes them through loginParamsFlow,
 * which stays null until a fetch succeeds. getLoginParams collects the repository flow in a
 * launched coroutine. Failure results are rethrown so retryWhen can retry once after a delay, and
 * any error left after that is turned back into a Failure by catch. On Success, the one-key login
 * SDK is preloaded with the response's secret before the response is stored, and a stored value
 * makes later calls return early.
 */
package com.dortemex.squirrelsleep.login.viewmodel

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dortemex.login_core.login.LoginSdk
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.base.model.GetLoginParamsResponse
import com.dortemex.squirrelsleep.core.ext.registerJob
import com.dortemex.squirrelsleep.login.repository.LoginRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.math.pow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.retryWhen

@HiltViewModel
class LoginConfigViewModel @Inject constructor(
    private val repository: LoginRepository
) : BaseViewModel() {

    /**
     * Read-only view of the backing state; it is only set from the Success branch of
     * getLoginParams.
     */
    val loginParamsFlow: StateFlow<GetLoginParamsResponse?> get() = _loginParamsFlow
    private val _loginParamsFlow = MutableStateFlow<GetLoginParamsResponse?>(null)

    private fun initOneKey(loginParamsResponse: GetLoginParamsResponse) {
        val context = Utils.getApp()
        LoginSdk.preLoadAuthOneKey(context, loginParamsResponse.onekeySecret)
    }

    fun getLoginParams() {
        launch {
            // 已经获取过信息响应，则不在获取
            if (_loginParamsFlow.value != null) {
                return@launch
            }
            repository.getLoginParams()
                .map {
                    // Rethrowing a Failure routes it into retryWhen; Loading and Success pass
                    // through unchanged.
                    when (it) {
                        is BaseResponseResult.Failure -> {
                            throw it.value as Throwable
                        }

                        else -> it
                    }
                }
                .retryWhen { cause, attempt ->
                    LogUtils.e(cause.stackTraceToString())
                    // 最大失败次数
                    val maxTimes = 1
                    val allExceptions = cause.suppressedExceptions
                    // With maxTimes = 1, attempt 0 retries unless a cancellation or interrupt is
                    // the cause or among its suppressed exceptions; attempt 1 and later never
                    // retry.
                    val shouldRetry = when {
                        // 如果是协程取消类型的，不进行重试
                        cause is CancellationException || cause is InterruptedException -> false
                        // 取消类型的，不进行重试
                        allExceptions.any { it is CancellationException } -> false
                        // 中断异常，不进行重试
                        allExceptions.any { it is InterruptedException } -> false
                        // 最大失败次数
                        maxTimes > 0 && attempt >= maxTimes -> false
                        else -> true
                    }
                    if (shouldRetry) {
                        // 基础时间
                        val baseDelayMillis = 10000L
                        // 每次重试增加2倍的延迟
                        val currentDelay = baseDelayMillis * (2.0.pow(attempt.toDouble()).toInt())
                        // For example, attempt 0 gives 10000 × 2^0 = 10000 ms; attempt 3 would
                        // give 80000, above 60000, but that stops retrying only when maxTimes ≤ 0.
                        if (currentDelay > 60000) {
                            // 不限次数时，超过最大延迟则不再重试
                            if (maxTimes <= 0) {
                                return@retryWhen false
                            }
                        }
                        // 发射当前错误信息
                        emit(BaseResponseResult.Failure(cause))
                        delay(currentDelay);
                    }
                    // Returning false sends the exception on to catch, which emits it as a Failure
                    // instead of ending the coroutine with an error.
                    return@retryWhen shouldRetry
                }
                .catch { emit(BaseResponseResult.Failure(it)) }
                .collect {
                    when (it) {
                        is BaseResponseResult.Loading -> {
                        }

                        is BaseResponseResult.Success -> {
                            if (it.value is GetLoginParamsResponse) {
                                val response = it.value as GetLoginParamsResponse
                                // 执行初始化一键登录
                                initOneKey(response)
                                // The SDK preload is started before the response is published, and
                                // publishing it makes later calls skip the fetch.
                                _loginParamsFlow.value = response
                            }
                        }

                        is BaseResponseResult.Failure -> {
                        }
                    }
                }
        }.registerJob()
    }


}
