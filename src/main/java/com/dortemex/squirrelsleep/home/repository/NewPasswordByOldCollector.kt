/*
 * Sends mobile, new password and old password to setNewPasswordByOldPassword and emits the
 * possibly null payload as a Success when the code is zero, throwing ResponseCodeException with
 * the server message otherwise.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.SetNewPasswordByOldPasswordRequest
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<Any?>>.newPasswordByOldCollect(
    repository: AuthApiRepository,
    mobile: String,
    newPassword: String,
    oldPassword: String,
) {
    val service = repository.getService()
    // The request takes its arguments positionally, so swapping newPassword and oldPassword here
    // would still compile but change what is sent.
    val data = service.setNewPasswordByOldPassword(SetNewPasswordByOldPasswordRequest(mobile, newPassword, oldPassword))
    if (data.code != 0) {
        throw NetWorkException.ResponseCodeException(data.msg)
    } else {
        if (data.data != null && data.data !is Any) {
            throw ClassCastException(data.msg)
        }
        emit(BaseResponseResult.Success(data.data))
    }
}
