/*
 * Wraps the start-up requests (agreement, first start, user init, app config, OAID) in cold flows
 * that run on the IO dispatcher and turn thrown errors into the matching catch piece's result.
 * Each call returns a new flow, and no request leaves until that flow is collected.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseRepository
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import com.dortemex.squirrelsleep.home.model.InitAppConfigResponse
import com.dortemex.squirrelsleep.home.service.SplashService
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * The start-up calls: each flow sends its request when collected and ends in one Success or one
 * Failure (the bodies are the *Flow and *Catch pieces beside this file).
 */
class SplashRepository @Inject constructor(
    val service: SplashService
) : BaseRepository {

    /**
     * Here the bare this inside flow {} is the FlowCollector, so the piece gets the collector and
     * not the repository, unlike in the auth and user repositories.
     */
    fun submitAgreement(platformInfo: PlatformInfo): Flow<BaseResponseResult<Unit?>> =
        flow { readAgreementFlow(this, platformInfo) }.flowOn(Dispatchers.IO).catch { readAgreementCatch(it) }

    fun firstStart(platformInfo: PlatformInfo): Flow<BaseResponseResult<Any?>> =
        flow { firstStartFlow(this, platformInfo) }.flowOn(Dispatchers.IO).catch { firstStartCatch(it) }

    /**
     * catch follows flowOn, so errors raised on IO are handled as well.
     */
    fun fetchUserData(platformInfo: PlatformInfo): Flow<BaseResponseResult<LoginUserData>> =
        flow { initUserFlow(this, platformInfo) }.flowOn(Dispatchers.IO).catch { initUserCatch(it) }

    fun getInitAppConfig(platformInfo: PlatformInfo): Flow<BaseResponseResult<InitAppConfigResponse>> =
        flow { initAppConfigFlow(this, platformInfo) }.flowOn(Dispatchers.IO).catch { initAppConfigCatch(it) }

    /**
     * oaid goes on as given; this method does not check it for empty.
     */
    fun updateOaid(oaid: String): Flow<BaseResponseResult<Any?>> =
        flow { updateOaidFlow(this, oaid) }.flowOn(Dispatchers.IO).catch { updateOaidCatch(it) }
}
