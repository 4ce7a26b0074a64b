/*
 * Wraps the profile, logout and account-closing requests in cold flows. Collecting one runs its
 * piece on the IO dispatcher with this repository as argument. The matching error piece turns a
 * thrown exception into the result. The pieces reach the network through the public service
 * property.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseRepository
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import com.dortemex.squirrelsleep.home.model.GetUserInfoResponse
import com.dortemex.squirrelsleep.home.model.SetUserInfoRequest
import com.dortemex.squirrelsleep.home.service.UserInfoService
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * The user's own account calls: each flow sends its request when collected and ends in one Success
 * or one Failure (the bodies are the UserInfoRepository*Flow and *ErrorFlow pieces beside this file).
 */
class UserInfoRepository @Inject constructor(
    val service: UserInfoService
) : BaseRepository {

    /**
     * The qualified this is needed because a bare this inside flow {} is the FlowCollector.
     */
    fun getUserInfo(): Flow<BaseResponseResult<GetUserInfoResponse>> =
        flow { getUserInfoFlow(this@UserInfoRepository) }.flowOn(Dispatchers.IO).catch { getUserInfoErrorFlow(it) }

    fun setUserInfo(request: SetUserInfoRequest): Flow<BaseResponseResult<Any?>> =
        flow { setUserInfoFlow(this@UserInfoRepository, request) }.flowOn(Dispatchers.IO).catch { setUserInfoErrorFlow(it) }

    /**
     * Both logout and closeAccount end in LoginUserData rather than an empty body, unlike
     * setUserInfo.
     */
    fun logout(platformInfo: PlatformInfo): Flow<BaseResponseResult<LoginUserData>> =
        flow { logoutFlow(this@UserInfoRepository, platformInfo) }.flowOn(Dispatchers.IO).catch { logoutErrorFlow(it) }

    /**
     * reason is passed on as given, including empty.
     */
    fun closeAccount(platformInfo: PlatformInfo, reason: String): Flow<BaseResponseResult<LoginUserData>> =
        flow { closeAccountFlow(this@UserInfoRepository, platformInfo, reason) }.flowOn(Dispatchers.IO).catch { closeAccountErrorFlow(it) }
}
