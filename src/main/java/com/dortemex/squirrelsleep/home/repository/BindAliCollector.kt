/*
 * Calls bindAli with the default channel id as text and the auth code, then emits the payload as a
 * Success; a nonzero code or a payload of another type is thrown instead of emitted.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.BindAliRequest
import com.dortemex.squirrelsleep.home.model.BindAliResponse
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<BindAliResponse>>.bindAliCollect(
    repository: AuthApiRepository,
    authCode: String,
) {
    val service = repository.getService()
    val data = service.bindAli(BindAliRequest(ChannelIdExt.defaultChannelId.toString(), authCode))
    if (data.code != 0) {
        throw NetWorkException.ResponseCodeException(data.msg)
    } else {
        // A null payload also fails this test, so a zero code with no data still throws.
        if (data.data !is BindAliResponse) {
            throw ClassCastException(data.msg)
        }
        emit(BaseResponseResult.Success(data.data as BindAliResponse))
    }
}
