/*
 * Calls bindWechat with the default channel id as a string and the auth code, and emits the
 * payload as a Success only when the response code is zero and the payload is a
 * BindWechatResponse; otherwise it throws.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.BindWechatRequest
import com.dortemex.squirrelsleep.home.model.BindWechatResponse
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<BindWechatResponse>>.bindWechatCollect(
    repository: AuthApiRepository,
    authCode: String,
) {
    val service = repository.getService()
    val data = service.bindWechat(BindWechatRequest(ChannelIdExt.defaultChannelId.toString(), authCode))
    if (data.code != 0) {
        throw NetWorkException.ResponseCodeException(data.msg)
    } else {
        // A null payload fails this check and throws ClassCastException with the server message.
        if (data.data !is BindWechatResponse) {
            throw ClassCastException(data.msg)
        }
        emit(BaseResponseResult.Success(data.data as BindWechatResponse))
    }
}
