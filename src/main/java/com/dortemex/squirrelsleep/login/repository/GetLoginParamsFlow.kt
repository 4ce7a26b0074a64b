/*
 * Requests the login parameters for the default channel id and emits a typed success result. Two
 * checks come before the emit. A non-zero response code throws with the server message. A payload
 * that is not a GetLoginParamsResponse throws ClassCastException.
 */
package com.dortemex.squirrelsleep.login.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.model.GetLoginParamRequest
import com.dortemex.squirrelsleep.base.model.GetLoginParamsResponse
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import kotlinx.coroutines.flow.FlowCollector

/**
 * 获取登录参数
 */
internal suspend fun FlowCollector<BaseResponseResult<GetLoginParamsResponse>>.getLoginParamsFlow(
    repository: LoginRepository,
) {
    // Unlike changePasswordFlow and verifyAuthMobileFlow, this request passes the channel id as
    // is, without toString.
    val request = GetLoginParamRequest(
        productId = ChannelIdExt.defaultChannelId,
    )

    val service = repository.service
    val response = service.getLoginParams(request)
    if (response.code != 0) {
        throw NetWorkException.ResponseCodeException(response.msg)
    }

    // A null payload also fails this check. So a code-0 response with no data throws instead of
    // emitting.
    if (response.data !is GetLoginParamsResponse) {
        throw ClassCastException(response.msg)
    }

    // After the check above, this cast cannot fail.
    val data: GetLoginParamsResponse = response.data as GetLoginParamsResponse

    emit(BaseResponseResult.success(data))
}
