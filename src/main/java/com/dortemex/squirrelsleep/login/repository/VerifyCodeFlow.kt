/*
 * Logs in with a mobile number and an SMS code, sending the caller's platform info with them. A
 * success result is emitted only when the code is 0 and the payload is LoginUserData. Any other
 * outcome throws with the server's msg and emits nothing.
 */
package com.dortemex.squirrelsleep.login.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.login.model.MobileVerifyLoginRequest
import kotlinx.coroutines.flow.FlowCollector

/**
 * 验证码登录
 */
internal suspend fun FlowCollector<BaseResponseResult<LoginUserData>>.verifyCodeFlow(
    repository: LoginRepository,
    platformInfo: PlatformInfo,
    mobile: String,
    smsCode: String
) {
    // No password is sent; the SMS code alone authenticates this login.
    val request = MobileVerifyLoginRequest(
        platformInfo = platformInfo,
        mobile = mobile,
        smsCode = smsCode,
    )

    val service = repository.service
    val response = service.verifyCode(request)
    if (response.code != 0) {
        // The server's msg becomes the exception message, so what the user sees for a wrong code
        // comes from the server.
        throw NetWorkException.ResponseCodeException(response.msg)
    }

    // A code-0 response with a null payload still throws here.
    if (response.data !is LoginUserData) {
        throw ClassCastException(response.msg)
    }

    val data: LoginUserData = response.data as LoginUserData

    emit(BaseResponseResult.success(data))
}
