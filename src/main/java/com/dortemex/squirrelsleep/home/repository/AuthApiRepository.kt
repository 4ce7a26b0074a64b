/*
 * Turns each account-binding and password call into a cold Flow. Once collected, the flow runs its
 * collector piece on the IO dispatcher and reports any thrown error through the matching error
 * piece. Because catch sits after flowOn, it covers the request running on IO, while its own
 * emission reaches the collector in the collector's context. Nothing is sent until a flow is
 * collected, and collecting the same flow twice sends the request twice.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseRepository
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.BindAliResponse
import com.dortemex.squirrelsleep.home.model.BindWechatResponse
import com.dortemex.squirrelsleep.home.model.GetUserAuthResponse
import com.dortemex.squirrelsleep.home.service.AuthApiService
import com.dortemex.squirrelsleep.home.service.BindAuthType
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * The account's bindings and password: each flow sends its request when collected and ends in one
 * Success or one Failure (the bodies are the *Collector and *ErrorHandler pieces beside this file).
 */
class AuthApiRepository @Inject constructor(
    private val service: AuthApiService
) : BaseRepository {

    /**
     * This is public so the collector pieces, which are called from outside this class body, can
     * reach the network.
     */
    fun getService(): AuthApiService = service

    /**
     * this@AuthApiRepository passes the repository, because a bare this inside flow {} would be
     * the FlowCollector.
     */
    fun getUserAuth(): Flow<BaseResponseResult<GetUserAuthResponse>> =
        flow { userAuthCollect(this@AuthApiRepository) }.flowOn(Dispatchers.IO).catch { userAuthError(it) }

    fun bindWechat(authCode: String): Flow<BaseResponseResult<BindWechatResponse>> =
        flow { bindWechatCollect(this@AuthApiRepository, authCode) }.flowOn(Dispatchers.IO).catch { bindWechatError(it) }

    fun bindAli(authCode: String): Flow<BaseResponseResult<BindAliResponse>> =
        flow { bindAliCollect(this@AuthApiRepository, authCode) }.flowOn(Dispatchers.IO).catch { bindAliError(it) }

    fun bindMobile(mobile: String, code: String): Flow<BaseResponseResult<Any?>> =
        flow { bindMobileCollect(this@AuthApiRepository, mobile, code) }.flowOn(Dispatchers.IO).catch { bindMobileError(it) }

    fun setNewPasswordByOldPassword(mobile: String, newPassword: String, oldPassword: String): Flow<BaseResponseResult<Any?>> =
        flow { newPasswordByOldCollect(this@AuthApiRepository, mobile, newPassword, oldPassword) }
            .flowOn(Dispatchers.IO).catch { newPasswordByOldError(it) }

    /**
     * verifyCode and password are passed on untouched; no check for empty input happens here.
     */
    fun setNewPasswordBySmsCode(mobile: String, verifyCode: String, password: String): Flow<BaseResponseResult<Any?>> =
        flow { newPasswordBySmsCollect(this@AuthApiRepository, mobile, verifyCode, password) }
            .flowOn(Dispatchers.IO).catch { newPasswordBySmsError(it) }

    fun unbind(type: BindAuthType): Flow<BaseResponseResult<Any?>> =
        flow { unbindAuthCollect(this@AuthApiRepository, type) }.flowOn(Dispatchers.IO).catch { unbindAuthError(it) }

    fun unbindAll(): Flow<BaseResponseResult<Any?>> =
        flow { unbindAllCollect(this@AuthApiRepository) }.flowOn(Dispatchers.IO).catch { unbindAllError(it) }
}
