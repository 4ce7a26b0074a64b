/*
 * Sends the phone number and SMS code to AuthApiRepository.bindMobile and maps the result stream
 * onto two event flows that a screen collects: successEvent on success and toastMessage on
 * failure.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.home.repository.AuthApiRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Binds a new phone number to the account; failures go out as text on toastMessage.
 */
@HiltViewModel
class ChangePhoneViewModel @Inject constructor(
    private val authApiRepository: AuthApiRepository,
) : BaseViewModel() {

    /**
     * With extraBufferCapacity 1 and tryEmit, a message reaches only the collectors that are
     * active when it is sent. A failure whose exception has a null message is skipped.
     */
    private val _toastMessage = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val toastMessage: SharedFlow<String> = _toastMessage

    private val _successEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val successEvent: SharedFlow<Unit> = _successEvent

    fun changePhone(phone: String, code: String) {
        launch {
            authApiRepository.bindMobile(phone, code).collect { result ->
                when (result) {
                    is BaseResponseResult.Success -> _successEvent.tryEmit(Unit)
                    is BaseResponseResult.Failure -> (result.value as Throwable).message?.let { _toastMessage.tryEmit(it) }
                    is BaseResponseResult.Loading -> {}
                }
            }
        }
    }
}
