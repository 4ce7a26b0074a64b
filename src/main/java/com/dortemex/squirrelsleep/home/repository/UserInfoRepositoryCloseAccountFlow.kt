/*
 * Sends one close-account request and emits a single Success only when the server answers with
 * code 0 and a LoginUserData payload. Every other outcome is thrown rather than emitted, so the
 * caller must catch it to turn it into a result.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.CloseAccountRequest
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<LoginUserData>>.closeAccountFlow(
    repository: UserInfoRepository,
    platformInfo: PlatformInfo,
    reason: String
) {
    val service = repository.service
    val request =
        CloseAccountRequest(ChannelIdExt.defaultChannelId.toString(), platformInfo, reason)
    val response = service.closeAccount(request)
    if (response.code == 0) {
        val data = response.data
        // A code of 0 with a payload of another type, or null, still fails: the server message
        // becomes the ClassCastException text.
        if (data is LoginUserData) {
            emit(BaseResponseResult.Success(data))
        } else {
            throw ClassCastException(response.msg)
        }
    } else {
        throw NetWorkException.ResponseCodeException(response.msg)
    }
}
