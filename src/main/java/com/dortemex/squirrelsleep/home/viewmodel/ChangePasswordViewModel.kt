/*
 * Sends password changes to AuthApiRepository and turns each result stream into one-off events.
 * Both calls share collectResult, which sends a Success to the caller's own success flow and the
 * text of a Failure to the shared errorMessage flow.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.home.repository.AuthApiRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Sets a new password, either with the old one (changePassword) or with an SMS code
 * (resetPassword); failures of both go out as text on errorMessage.
 */
@HiltViewModel
class ChangePasswordViewModel @Inject constructor(
    private val authApiRepository: AuthApiRepository,
) : BaseViewModel() {

    /**
     * With extraBufferCapacity 1, tryEmit can hand over one event without suspending. An event
     * sent while no collector is attached is dropped.
     */
    private val _errorMessage = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val errorMessage: SharedFlow<String> = _errorMessage

    private val _changeSuccess = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val changeSuccess: SharedFlow<Unit> = _changeSuccess

    private val _resetSuccess = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val resetSuccess: SharedFlow<Unit> = _resetSuccess

    fun changePassword(phone: String, oldPassword: String, newPassword: String) {
        launch {
            // The arguments go in as new password, then old password, which is not the order this
            // method takes them in.
            authApiRepository.setNewPasswordByOldPassword(phone, newPassword, oldPassword).collectResult(_changeSuccess)
        }
    }

    fun resetPassword(phone: String, password: String, code: String) {
        launch {
            authApiRepository.setNewPasswordBySmsCode(phone, code, password).collectResult(_resetSuccess)
        }
    }

    /**
     * A Failure whose exception has no message emits nothing, so the screen gets neither an error
     * event nor a success event.
     */
    private suspend fun Flow<BaseResponseResult<Any?>>.collectResult(success: MutableSharedFlow<Unit>) {
        collect { result ->
            when (result) {
                is BaseResponseResult.Success -> success.tryEmit(Unit)
                is BaseResponseResult.Failure -> (result.value as Throwable).message?.let { _errorMessage.tryEmit(it) }
                is BaseResponseResult.Loading -> {}
            }
        }
    }
}
