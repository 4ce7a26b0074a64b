/*
 * Wraps each LoginService call in a cold flow for the view models: nothing is sent until a
 * collector starts, and every new collection sends the request again. Each method builds the flow
 * body from a helper that gets this repository and the call's arguments, and moves that body to
 * Dispatchers.IO with flowOn. catch comes after flowOn, so an exception thrown on the IO side
 * still reaches the matching error helper, which runs in the collector's context.
 */
package com.dortemex.squirrelsleep.login.repository

import com.dortemex.squirrelsleep.base.BaseRepository
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.model.GetLoginParamsResponse
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import com.dortemex.squirrelsleep.login.service.LoginService
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * The login calls: each flow sends its request when collected and ends in one Success or one
 * Failure (the bodies are the *Flow and *Error pieces beside this file).
 */
class LoginRepository @Inject constructor(
    val service: LoginService
) : BaseRepository {

    /**
     * Inside flow { } plain this is the FlowCollector, so the repository is passed as
     * this@LoginRepository.
     */
    fun getLoginParams(): Flow<BaseResponseResult<GetLoginParamsResponse>> =
        flow { getLoginParamsFlow(this@LoginRepository) }.flowOn(Dispatchers.IO).catch { getLoginParamsError(it) }

    fun sendSmsCode(phone: String): Flow<BaseResponseResult<Any?>> =
        flow { sendCodeFlow(this@LoginRepository, phone) }.flowOn(Dispatchers.IO).catch { sendCodeError(it) }

    fun verifySmsCode(platformInfo: PlatformInfo, phone: String, smsCode: String): Flow<BaseResponseResult<LoginUserData>> =
        flow { verifyCodeFlow(this@LoginRepository, platformInfo, phone, smsCode) }.flowOn(Dispatchers.IO).catch { verifyCodeError(it) }

    fun loginPassword(platformInfo: PlatformInfo, phone: String, password: String): Flow<BaseResponseResult<LoginUserData>> =
        flow { loginPasswordFlow(this@LoginRepository, platformInfo, phone, password) }.flowOn(Dispatchers.IO).catch { loginPasswordError(it) }

    fun registerLogin(platformInfo: PlatformInfo, phone: String, password: String, smsCode: String): Flow<BaseResponseResult<LoginUserData>> =
        flow { registerLoginFlow(this@LoginRepository, platformInfo, phone, password, smsCode) }.flowOn(Dispatchers.IO).catch { registerLoginError(it) }

    fun verifyAuthMobile(phone: String): Flow<BaseResponseResult<Boolean>> =
        flow { verifyAuthMobileFlow(this@LoginRepository, phone) }.flowOn(Dispatchers.IO).catch { verifyAuthMobileError(it) }

    /**
     * The arguments go in the order mobile, smsCode, password, unlike registerLogin's phone,
     * password, smsCode; all are strings, so callers must keep this order.
     */
    fun changePassword(mobile: String, smsCode: String, password: String): Flow<BaseResponseResult<Any?>> =
        flow { changePasswordFlow(this@LoginRepository, mobile, smsCode, password) }.flowOn(Dispatchers.IO).catch { changePasswordError(it) }
}
