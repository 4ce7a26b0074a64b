/*
 * Sends the platform info to the user-initialization endpoint and emits the returned LoginUserData
 * as Success. A non-zero code, or a payload of any other type, is thrown instead.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.PlatFormInfoBean
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun SplashRepository.initUserFlow(
    collector: FlowCollector<BaseResponseResult<LoginUserData>>,
    platformInfo: PlatformInfo
) {
    val response = service.initUser(platFormInfoBean = PlatFormInfoBean(platformInfo))
    // Code 0 is the only success value, and the exception carries the server's msg.
    if (response.code != 0) {
        throw NetWorkException.ResponseCodeException(response.msg)
    }
    // Null data also throws here, since null is not LoginUserData.
    if (response.data is LoginUserData) {
        collector.emit(BaseResponseResult.Success(response.data as LoginUserData))
    } else {
        throw ClassCastException(response.msg)
    }
}
