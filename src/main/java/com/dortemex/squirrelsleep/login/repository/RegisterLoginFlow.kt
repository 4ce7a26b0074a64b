/*
 * Registers and logs in with one request, sending the mobile number, password, SMS code and
 * platform info. The response must have code 0 and a LoginUserData payload. In that case the
 * payload is emitted as a success; otherwise an exception carrying the server's msg is thrown and
 * nothing is emitted.
 */
package com.dortemex.squirrelsleep.login.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.login.model.LoginRegisterRequest
import kotlinx.coroutines.flow.FlowCollector

/**
 * 注册登录
 */
internal suspend fun FlowCollector<BaseResponseResult<LoginUserData>>.registerLoginFlow(
    repository: LoginRepository,
    platformInfo: PlatformInfo,
    mobile: String,
    password: String,
    smsCode: String
) {
    val request = LoginRegisterRequest(
        platformInfo = platformInfo,
        mobile = mobile,
        password = password,
        smsCode = smsCode
    )

    val service = repository.service
    val response = service.registerLogin(request)
    // The code is checked before the payload. A rejected SMS code or existing account, if the
    // server reports it by code, throws here with its message.
    if (response.code != 0) {
        throw NetWorkException.ResponseCodeException(response.msg)
    }

    // A null or wrongly typed payload throws ClassCastException, even when the code was 0.
    if (response.data !is LoginUserData) {
        throw ClassCastException(response.msg)
    }

    // This cast is always valid, because of the preceding check.
    val data: LoginUserData = response.data as LoginUserData

    emit(BaseResponseResult.success(data))
}
