/*
 * Calls setNewPasswordBySmsCode with the mobile, verify code and password and emits the payload,
 * which may be null, as a Success, or throws ResponseCodeException with the server message when
 * the code is not zero.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.SetNewPasswordByCodeRequest
import kotlinx.coroutines.flow.FlowCollector

/**
 * The product id is the default channel id, sent as a string.
 */
internal suspend fun FlowCollector<BaseResponseResult<Any?>>.newPasswordBySmsCollect(
    repository: AuthApiRepository,
    mobile: String,
    verifyCode: String,
    password: String,
) {
    val service = repository.getService()
    // Named arguments keep the three string fields from being mixed up if the request's parameter
    // order changes.
    val data = service.setNewPasswordBySmsCode(
        SetNewPasswordByCodeRequest(
            productId = ChannelIdExt.defaultChannelId.toString(),
            mobile = mobile,
            verifyCode = verifyCode,
            password = password
        )
    )
    if (data.code != 0) {
        throw NetWorkException.ResponseCodeException(data.msg)
    } else {
        if (data.data != null && data.data !is Any) {
            throw ClassCastException(data.msg)
        }
        emit(BaseResponseResult.Success(data.data))
    }
}
