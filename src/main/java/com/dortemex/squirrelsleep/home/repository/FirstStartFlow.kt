/*
 * Calls the first-start endpoint with the platform info wrapped in PlatFormInfoBean and emits the
 * response data as Success on the given collector. A non-zero response code is thrown, so the
 * caller sees an exception instead of an emission.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.PlatFormInfoBean
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun SplashRepository.firstStartFlow(
    collector: FlowCollector<BaseResponseResult<Any?>>,
    platformInfo: PlatformInfo
) {
    val response = service.firstStart(platFormInfoBean = PlatFormInfoBean(platformInfo))
    // Zero is the only code treated as success, so a code such as 1 or -1 throws with the server's
    // msg.
    if (response.code != 0) {
        throw NetWorkException.ResponseCodeException(response.msg)
    }
    // Null data passes this check, so Success may carry null.
    if (response.data == null || response.data is Any) {
        collector.emit(BaseResponseResult.Success(response.data))
    } else {
        throw ClassCastException(response.msg)
    }
}
