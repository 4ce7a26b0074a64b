/*
 * Logs out by wrapping the platform info in a PlatFormInfoBean and posting it through the
 * repository's service. A Success carrying LoginUserData is emitted only for code 0 with a payload
 * of that type. Otherwise an exception with the server message is thrown for the caller to handle.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.PlatFormInfoBean
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<LoginUserData>>.logoutFlow(
    repository: UserInfoRepository,
    platformInfo: PlatformInfo
) {
    val service = repository.service
    val request = PlatFormInfoBean(platformInfo)
    val response = service.logout(request)
    if (response.code == 0) {
        val data = response.data
        if (data is LoginUserData) {
            emit(BaseResponseResult.Success(data))
        } else {
            throw ClassCastException(response.msg)
        }
    } else {
        // When the code is not 0, the payload is never inspected, even if present.
        throw NetWorkException.ResponseCodeException(response.msg)
    }
}
