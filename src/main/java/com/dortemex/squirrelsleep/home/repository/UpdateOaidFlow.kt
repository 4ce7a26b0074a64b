/*
 * Sends the given oaid string to the server and emits the returned data, including null, as
 * Success on the collector. A non-zero response code throws ResponseCodeException with the server
 * msg instead.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.UpdateOAIdRequest
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun SplashRepository.updateOaidFlow(
    collector: FlowCollector<BaseResponseResult<Any?>>,
    oaid: String
) {
    // Only the oaid is sent here; unlike the other splash requests, no platform info is included.
    val response = service.updateOaid(UpdateOAIdRequest(oaid))
    if (response.code != 0) {
        throw NetWorkException.ResponseCodeException(response.msg)
    }
    if (response.data == null || response.data is Any) {
        collector.emit(BaseResponseResult.Success(response.data))
    } else {
        throw ClassCastException(response.msg)
    }
}
