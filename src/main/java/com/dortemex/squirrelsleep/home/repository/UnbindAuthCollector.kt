/*
 * Sends the value of a BindAuthType, as a string, to unbindAuth and emits the payload, possibly
 * null, as a Success on code zero; a nonzero code throws ResponseCodeException with the server
 * message.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.UnbindAuthCodeRequest
import com.dortemex.squirrelsleep.home.service.BindAuthType
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<Any?>>.unbindAuthCollect(
    repository: AuthApiRepository,
    type: BindAuthType,
) {
    val service = repository.getService()
    val data = service.unbindAuth(UnbindAuthCodeRequest(type.value.toString()))
    if (data.code != 0) {
        throw NetWorkException.ResponseCodeException(data.msg)
    } else {
        if (data.data != null && data.data !is Any) {
            throw ClassCastException(data.msg)
        }
        // No payload type is enforced here, so the Success value may be any object or null.
        emit(BaseResponseResult.Success(data.data))
    }
}
