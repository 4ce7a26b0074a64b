/*
 * Asks the server to check a phone number for the default channel and emits the returned Boolean
 * as a success. A non-zero code or a non-Boolean payload throws instead.
 */
package com.dortemex.squirrelsleep.login.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.login.model.VerifyAuthMobileRequest
import kotlinx.coroutines.flow.FlowCollector

/**
 * 校验手机号
 */
internal suspend fun FlowCollector<BaseResponseResult<Boolean>>.verifyAuthMobileFlow(
    repository: LoginRepository,
    phone: String
) {
    // The product id is sent as a string here.
    val request = VerifyAuthMobileRequest(
        productId = ChannelIdExt.defaultChannelId.toString(),
        mobile = phone
    )

    val service = repository.service
    val response = service.verifyAuthMobile(request)
    if (response.code != 0) {
        throw NetWorkException.ResponseCodeException(response.msg)
    }

    // A null payload throws too. A returned false is still emitted as a success, so a failure
    // result means the call failed, not that the check said no.
    if (response.data !is Boolean) {
        throw ClassCastException(response.msg)
    }

    // The cast cannot fail after the type check above.
    val data: Boolean = response.data as Boolean

    emit(BaseResponseResult.success(data))
}
