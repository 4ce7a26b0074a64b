/*
 * Builds a change-password request from the mobile number, SMS code, new password and default
 * channel id, and sends it through the repository's service. If the response code is 0, it emits a
 * success result carrying the payload as is. Any other code throws instead of emitting, so callers
 * must catch.
 */
package com.dortemex.squirrelsleep.login.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.login.model.ForgetChangePasswordRequest
import kotlinx.coroutines.flow.FlowCollector

/**
 * 修改密码
 */
internal suspend fun FlowCollector<BaseResponseResult<Any?>>.changePasswordFlow(
    repository: LoginRepository,
    mobile: String,
    smsCode: String,
    password: String
) {
    // The product id is sent as a string here.
    val request = ForgetChangePasswordRequest(
        productId = ChannelIdExt.defaultChannelId.toString(),
        mobile = mobile,
        verifyCode = smsCode,
        password = password,
    )

    val service = repository.service
    val response = service.changePassword(request)
    // Only code 0 means success; for any other code the server's msg becomes the exception
    // message, and nothing is emitted.
    if (response.code != 0) {
        throw NetWorkException.ResponseCodeException(response.msg)
    }

    if (response.data != null && response.data !is Any) {
        throw ClassCastException(response.msg)
    }

    // A null payload is allowed here and is wrapped as a success without change.
    val data: Any? = response.data

    emit(BaseResponseResult.success(data))
}
