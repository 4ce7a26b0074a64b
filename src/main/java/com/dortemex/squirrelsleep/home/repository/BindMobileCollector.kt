/*
 * Sends the mobile number and verify code to bindMobile and emits whatever payload comes back,
 * null included, as a Success; a nonzero response code is thrown as ResponseCodeException carrying
 * the server message.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.BindMobileRequest
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<Any?>>.bindMobileCollect(
    repository: AuthApiRepository,
    mobile: String,
    code: String,
) {
    val service = repository.getService()
    val data = service.bindMobile(BindMobileRequest(mobile = mobile, verifyCode = code))
    if (data.code != 0) {
        throw NetWorkException.ResponseCodeException(data.msg)
    } else {
        if (data.data != null && data.data !is Any) {
            throw ClassCastException(data.msg)
        }
        // The Success value may be null, since no payload is required.
        emit(BaseResponseResult.Success(data.data))
    }
}
