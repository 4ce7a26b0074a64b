/*
 * Calls unbindAll with no arguments and emits the payload, which may be null, as a Success when
 * the code is zero; any other code is thrown as ResponseCodeException carrying the server message.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<Any?>>.unbindAllCollect(
    repository: AuthApiRepository,
) {
    val service = repository.getService()
    val data = service.unbindAll()
    if (data.code != 0) {
        throw NetWorkException.ResponseCodeException(data.msg)
    } else {
        if (data.data != null && data.data !is Any) {
            throw ClassCastException(data.msg)
        }
        emit(BaseResponseResult.Success(data.data))
    }
}
