package com.dortemex.squirrelsleep.login.service

import com.dortemex.squirrelsleep.base.model.GetLoginParamRequest
import com.dortemex.squirrelsleep.base.model.GetLoginParamsResponse
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import com.dortemex.squirrelsleep.login.model.ForgetChangePasswordRequest
import com.dortemex.squirrelsleep.login.model.LoginPasswordRequest
import com.dortemex.squirrelsleep.login.model.LoginRegisterRequest
import com.dortemex.squirrelsleep.login.model.MobileVerifyLoginRequest
import com.dortemex.squirrelsleep.login.model.SendCodeRequest
import com.dortemex.squirrelsleep.login.model.VerifyAuthMobileRequest
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 登录API服务
 */
interface LoginService {

    /**
     * 获取登录参数
     */
    @POST("/api/login/getLoginParams")
    suspend fun getLoginParams(@Body request: GetLoginParamRequest): BaseResponse<GetLoginParamsResponse>

    /**
     * 发送短信验证码
     */
    @POST("/api/login/sendCode")
    suspend fun sendCode(@Body request: SendCodeRequest): BaseResponse<Any?>

    /**
     * 验证码登录
     */
    @POST("/api/login/verifyCode")
    suspend fun verifyCode(@Body request: MobileVerifyLoginRequest): BaseResponse<LoginUserData>

    /**
     * 密码登录
     */
    @POST("/api/login/loginPassword")
    suspend fun loginPassword(@Body request: LoginPasswordRequest): BaseResponse<LoginUserData>

    /**
     * 注册并登录
     */
    @POST("/api/login/registerLogin")
    suspend fun registerLogin(@Body request: LoginRegisterRequest): BaseResponse<LoginUserData>

    /**
     * 校验手机号是否已注册
     */
    @POST("/api/login/verifyAuthMobile")
    suspend fun verifyAuthMobile(@Body request: VerifyAuthMobileRequest): BaseResponse<Boolean>

    /**
     * 忘记密码-修改密码
     */
    @POST("/api/login/changePassword")
    suspend fun changePassword(@Body request: ForgetChangePasswordRequest): BaseResponse<Any?>
}
