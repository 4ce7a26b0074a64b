/*
 * Posts the caller-built SetUserInfoRequest and, when the code is 0, emits Success with whatever
 * payload came back, null included.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.SetUserInfoRequest
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<Any?>>.setUserInfoFlow(
    repository: UserInfoRepository,
    request: SetUserInfoRequest
) {
    val service = repository.service
    val response = service.setUserInfo(request)
    if (response.code == 0) {
        val data = response.data
        // Generic type check of the response data; any value, null included, passes for Any?
        if (data !is Any?) {
            throw ClassCastException(response.msg)
        } else {
            emit(BaseResponseResult.Success(response.data))
        }
    } else {
        // A non-zero code aborts before any emit, so the collector sees nothing from this function
        // for that call.
        throw NetWorkException.ResponseCodeException(response.msg)
    }
}
