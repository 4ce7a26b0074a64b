/*
 * Builds the app-config request from the channel id, the GlobalConfig.VERSION constant and the
 * platform info, then posts it. The typed response is emitted as Success on the given collector. A
 * non-zero code, or data of any other type, is thrown instead of emitted.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.config.GlobalConfig
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.InitAppConfigRequest
import com.dortemex.squirrelsleep.home.model.InitAppConfigResponse
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun SplashRepository.initAppConfigFlow(
    collector: FlowCollector<BaseResponseResult<InitAppConfigResponse>>,
    platformInfo: PlatformInfo
) {
    val requestData = InitAppConfigRequest(
        ChannelIdExt.channelId, GlobalConfig.VERSION, platformInfo
    )
    val response = service.initAppConfig(initAppConfigRequest = requestData)
    // Any code other than 0 throws, with the server's msg as the exception message.
    if (response.code != 0) {
        throw NetWorkException.ResponseCodeException(response.msg)
    }
    // Null data fails this check because null is not an InitAppConfigResponse. The type check is
    // what makes the cast below succeed.
    if (response.data is InitAppConfigResponse) {
        collector.emit(BaseResponseResult.Success(response.data as InitAppConfigResponse))
    } else {
        throw ClassCastException(response.msg)
    }
}
