package com.dortemex.login_core.login.aliauth.service

import com.dortemex.login_core.login.aliauth.model.AliLoginRequest
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 支付宝登录API服务
 */
interface AliAuthService {

    /**
     * 支付宝授权码登录
     */
    @POST("/api/login/aliLogin")
    suspend fun login(@Body request: AliLoginRequest): BaseResponse<LoginUserData>
}
