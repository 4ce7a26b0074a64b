/*
 * Calls getUserAuth and emits its payload as a Success only when the code is zero and the payload
 * is a GetUserAuthResponse; a nonzero code throws ResponseCodeException and any other payload,
 * null included, throws ClassCastException, both with the server message.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.GetUserAuthResponse
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<GetUserAuthResponse>>.userAuthCollect(
    repository: AuthApiRepository,
) {
    val service = repository.getService()
    val data = service.getUserAuth()
    if (data.code != 0) {
        throw NetWorkException.ResponseCodeException(data.msg)
    } else {
        if (data.data !is GetUserAuthResponse) {
            throw ClassCastException(data.msg)
        }
        emit(BaseResponseResult.Success(data.data as GetUserAuthResponse))
    }
}
