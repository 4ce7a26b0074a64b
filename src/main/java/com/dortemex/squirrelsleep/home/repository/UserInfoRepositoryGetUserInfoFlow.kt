/*
 * Fetches the user's info with an argument-free service call and emits one Success only for code 0
 * with a GetUserInfoResponse payload. A non-zero code throws ResponseCodeException, and a
 * wrong-typed or null payload throws ClassCastException, both carrying the server message.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.GetUserInfoResponse
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<GetUserInfoResponse>>.getUserInfoFlow(
    repository: UserInfoRepository
) {
    val service = repository.service
    val response = service.getUserInfo()
    if (response.code == 0) {
        val data = response.data
        if (data is GetUserInfoResponse) {
            emit(BaseResponseResult.Success(data))
        } else {
            throw ClassCastException(response.msg)
        }
    } else {
        throw NetWorkException.ResponseCodeException(response.msg)
    }
}
