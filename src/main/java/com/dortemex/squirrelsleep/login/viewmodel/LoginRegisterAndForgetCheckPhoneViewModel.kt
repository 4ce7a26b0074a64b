/*
 * Runs the register-or-login phone check and the forgotten-password reset for the screens. Each
 * call starts its own coroutine with launch and passes results out through hot shared flows, which
 * screens must already be collecting.
 */
package com.dortemex.squirrelsleep.login.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.login.repository.LoginRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Register and forgotten password: whether a phone number is registered, and the password reset.
 */
@HiltViewModel
class LoginRegisterAndForgetCheckPhoneViewModel @Inject constructor(
    private val repository: LoginRepository
) : BaseViewModel() {

    /**
     * Replay is 0, so a value emitted while nothing collects is dropped; the one-slot buffer lets
     * emit return without waiting on a slow collector.
     */
    private val _phoneRegisteredFlow = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    private val _requestResult = MutableSharedFlow<BaseResponseResult<Any?>>(extraBufferCapacity = 1)

    /**
     * One answer per successful check; a failed check answers nothing.
     */
    val phoneRegisteredFlow: SharedFlow<Boolean> = _phoneRegisteredFlow
    val requestResult: SharedFlow<BaseResponseResult<Any?>> = _requestResult

    fun checkPhone(phone: String) {
        launch {
            repository.verifyAuthMobile(phone).collect {
                if (it is BaseResponseResult.Success) {
                    _phoneRegisteredFlow.emit(it.value as Boolean)
                }
            }
        }
    }

    /**
     * smsCode goes before password here, matching changePassword's order; every result, Failure
     * included, is forwarded.
     */
    fun resetPassword(phone: String, password: String, smsCode: String) {
        launch {
            repository.changePassword(phone, smsCode, password).collect {
                _requestResult.emit(it)
            }
        }
    }
}
