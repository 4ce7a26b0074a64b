/*
 * Asks the server to send a verification code to the phone number. On code 0 it emits a success
 * carrying whatever payload came back, even null. Any other code throws with the server message.
 */
package com.dortemex.squirrelsleep.login.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.login.model.SendCodeRequest
import kotlinx.coroutines.flow.FlowCollector

/**
 * 发送验证码
 */
internal suspend fun FlowCollector<BaseResponseResult<Any?>>.sendCodeFlow(
    repository: LoginRepository,
    phone: String
) {
    // The request carries only the phone number, passed positionally; no channel id is added.
    val request = SendCodeRequest(
        phone
    )

    val service = repository.service
    val response = service.sendCode(request)
    // A non-zero code stops the flow here, so nothing is emitted.
    if (response.code != 0) {
        throw NetWorkException.ResponseCodeException(response.msg)
    }

    if (response.data != null && response.data !is Any) {
        throw ClassCastException(response.msg)
    }

    val data: Any? = response.data

    emit(BaseResponseResult.success(data))
}
