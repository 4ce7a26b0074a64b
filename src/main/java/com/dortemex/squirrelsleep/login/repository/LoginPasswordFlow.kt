/*
 * Logs in with a mobile number and password, sending the caller's platform info with them. The
 * flow emits a success only when the response code is 0 and the payload is LoginUserData. Either
 * failed check throws instead, carrying the server's msg, and nothing is emitted.
 */
package com.dortemex.squirrelsleep.login.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.login.model.LoginPasswordRequest
import kotlinx.coroutines.flow.FlowCollector

/**
 * 密码登录
 */
internal suspend fun FlowCollector<BaseResponseResult<LoginUserData>>.loginPasswordFlow(
    repository: LoginRepository,
    platformInfo: PlatformInfo,
    mobile: String,
    password: String
) {
    val request = LoginPasswordRequest(
        platformInfo = platformInfo,
        mobile = mobile,
        password = password,
    )

    val service = repository.service
    val response = service.loginPassword(request)
    // With a non-zero code the payload is never inspected; the server message alone goes into the
    // exception.
    if (response.code != 0) {
        throw NetWorkException.ResponseCodeException(response.msg)
    }

    // A missing payload counts as a failure too, because null is not a LoginUserData.
    if (response.data !is LoginUserData) {
        throw ClassCastException(response.msg)
    }

    // This cast always succeeds, because of the check above.
    val data: LoginUserData = response.data as LoginUserData

    emit(BaseResponseResult.success(data))
}
