package com.dortemex.login_core.login.onekey.service

import com.dortemex.login_core.login.onekey.model.OneKeyLoginRequest
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 一键登录API服务
 */
interface AuthOneKeyService {

    /**
     * 一键登录token换取用户信息
     */
    @POST("/api/login/oneKeyLogin")
    suspend fun getUserData(@Body request: OneKeyLoginRequest): BaseResponse<LoginUserData>
}
