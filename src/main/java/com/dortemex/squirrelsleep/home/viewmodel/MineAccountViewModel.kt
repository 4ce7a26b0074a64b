/*
 * Backs the account screens: each action collects one repository flow and maps Success and Failure
 * onto shared state. sendSmsCode starts the countdown only after the code has been sent. bindPhone
 * and queryUserAuth publish one-off events, and every failure message goes through toast into the
 * same toast flow.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.home.model.GetUserAuthResponse
import com.dortemex.squirrelsleep.home.repository.AuthApiRepository
import com.dortemex.squirrelsleep.login.repository.LoginRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * The account and security page and the dialogs opened from it (bind phone, change phone, change
 * password by SMS code) share this view model, so they see one SMS countdown. Failures go out as
 * text on toastFlow.
 */
@HiltViewModel
class MineAccountViewModel @Inject constructor(
    private val loginRepository: LoginRepository,
    private val authApiRepository: AuthApiRepository,
) : BaseViewModel() {

    /**
     * The countdown starts here after a code is sent, then falls by one a second to 0.
     */
    val totalCountdown = 60

    /**
     * Holds the seconds left; it is 0 before any code is sent and again after the countdown ends.
     */
    private val _countdown = MutableStateFlow(0)
    val countdownFlow: StateFlow<Int> = _countdown

    /**
     * This flow is exposed only through toastFlow(), as a plain Flow.
     */
    private val _toast = MutableSharedFlow<String>(extraBufferCapacity = 1)

    private val _bindSuccess = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val bindSuccessFlow: SharedFlow<Unit> = _bindSuccess

    /**
     * Like the other event flows, it uses buffer 1 with tryEmit, so an auth result sent while no
     * collector is active is lost.
     */
    private val _userAuth = MutableSharedFlow<GetUserAuthResponse?>(extraBufferCapacity = 1)

    fun toastFlow(): Flow<String> = _toast

    fun userAuthFlow(): Flow<GetUserAuthResponse?> = _userAuth

    /**
     * Only a Success starts the countdown; a failed send leaves the current countdown value as it
     * was.
     */
    fun sendSmsCode(phone: String) {
        launch {
            loginRepository.sendSmsCode(phone).collect { result ->
                when (result) {
                    is BaseResponseResult.Success -> startCountdown()
                    is BaseResponseResult.Failure -> toast(result.value as Throwable)
                    is BaseResponseResult.Loading -> {}
                }
            }
        }
    }

    fun bindPhone(phone: String, code: String) {
        launch {
            authApiRepository.bindMobile(phone, code).collect { result ->
                when (result) {
                    is BaseResponseResult.Success -> _bindSuccess.tryEmit(Unit)
                    is BaseResponseResult.Failure -> toast(result.value as Throwable)
                    is BaseResponseResult.Loading -> {}
                }
            }
        }
    }

    fun queryUserAuth() {
        launch {
            authApiRepository.getUserAuth().collect { result ->
                when (result) {
                    is BaseResponseResult.Success -> _userAuth.tryEmit(result.value as GetUserAuthResponse)
                    is BaseResponseResult.Failure -> toast(result.value as Throwable)
                    is BaseResponseResult.Loading -> {}
                }
            }
        }
    }

    /**
     * An exception without a message produces no toast.
     */
    private fun toast(exception: Throwable) {
        exception.message?.let { _toast.tryEmit(it) }
    }

    /**
     * Example: after a code is sent, the value jumps to 60. It reads 59 after one second and 0
     * after sixty seconds, when the loop ends.
     */
    private fun startCountdown() {
        _countdown.value = totalCountdown
        launch(Dispatchers.Default) {
            // The waits run on Dispatchers.Default. Each decrement is switched to Dispatchers.Main
            // with withContext, so the StateFlow is written from the main thread.
            while (_countdown.value > 0) {
                delay(1000L)
                withContext(Dispatchers.Main) {
                    _countdown.value = _countdown.value - 1
                }
            }
        }
    }
}
