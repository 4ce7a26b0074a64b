/*
 * Builds a read-agreement request from the channel id, the version constant and the platform info,
 * and sends it to the service. The collector receives Success only when the code is 0 and the
 * payload is null or Unit. Otherwise an exception is thrown instead of emitted.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.config.GlobalConfig
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.ReadAgreementRequest
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun SplashRepository.readAgreementFlow(
    collector: FlowCollector<BaseResponseResult<Unit?>>,
    platformInfo: PlatformInfo
) {
    val requestData = ReadAgreementRequest(
        ChannelIdExt.channelId, GlobalConfig.VERSION, platformInfo
    )
    val response = service.readAgreement(readAgreementRequest = requestData)
    // A non-zero code throws with the server's msg rather than emitting anything.
    if (response.code != 0) {
        throw NetWorkException.ResponseCodeException(response.msg)
    }
    // Success therefore holds either null or Unit. Any other payload type throws
    // ClassCastException carrying the server msg.
    if (response.data == null || response.data is Unit) {
        collector.emit(BaseResponseResult.Success(response.data as Unit?))
    } else {
        throw ClassCastException(response.msg)
    }

}
