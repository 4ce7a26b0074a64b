/*
 * Declares the Retrofit calls for the account's bindings and passwords, plus the provider numbers
 * that unbinding takes. Each suspend function sends one HTTP request and returns the server's
 * BaseResponse wrapper. GET calls carry no body, and POST calls send their request object as the
 * serialized body; unbindAll is a POST with no body. AuthApiRepository reaches these calls through
 * getService and wraps each one in a flow that runs on the IO dispatcher.
 */
package com.dortemex.squirrelsleep.home.service

import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import com.dortemex.squirrelsleep.home.model.BindAliRequest
import com.dortemex.squirrelsleep.home.model.BindAliResponse
import com.dortemex.squirrelsleep.home.model.BindMobileRequest
import com.dortemex.squirrelsleep.home.model.BindWechatRequest
import com.dortemex.squirrelsleep.home.model.BindWechatResponse
import com.dortemex.squirrelsleep.home.model.GetUserAuthResponse
import com.dortemex.squirrelsleep.home.model.SetNewPasswordByCodeRequest
import com.dortemex.squirrelsleep.home.model.SetNewPasswordByOldPasswordRequest
import com.dortemex.squirrelsleep.home.model.UnbindAuthCodeRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 第三方授权类型
 */
enum class BindAuthType(val value: Int) {
    /**
     * Each provider carries its number explicitly, so reordering the constants leaves the numbers
     * unchanged; AuthApiRepository.unbind takes one of these.
     */
    WECHAT(1),
    ALI(2),
    QQ(3),
}

/**
 * 账号授权API服务
 */
interface AuthApiService {

    /**
     * 获取用户授权信息
     */
    @GET("/api/auth/getUserAuth")
    suspend fun getUserAuth(): BaseResponse<GetUserAuthResponse>

    /**
     * 绑定微信
     */
    @POST("/api/auth/bindWechat")
    suspend fun bindWechat(@Body request: BindWechatRequest): BaseResponse<BindWechatResponse>

    /**
     * 绑定支付宝
     */
    @POST("/api/auth/bindAli")
    suspend fun bindAli(@Body request: BindAliRequest): BaseResponse<BindAliResponse>

    /**
     * 绑定手机号
     */
    @POST("/api/auth/bindMobile")
    suspend fun bindMobile(@Body request: BindMobileRequest): BaseResponse<Any?>

    /**
     * 通过原密码设置新密码
     */
    @POST("/api/auth/setNewPasswordByOldPassword")
    suspend fun setNewPasswordByOldPassword(@Body request: SetNewPasswordByOldPasswordRequest): BaseResponse<Any?>

    /**
     * 通过短信验证码设置新密码
     */
    @POST("/api/auth/setNewPasswordBySmsCode")
    suspend fun setNewPasswordBySmsCode(@Body request: SetNewPasswordByCodeRequest): BaseResponse<Any?>

    /**
     * 解绑指定类型的第三方授权
     */
    @POST("/api/auth/unbindAuth")
    suspend fun unbindAuth(@Body request: UnbindAuthCodeRequest): BaseResponse<Any?>

    /**
     * 解绑全部第三方授权
     */
    @POST("/api/auth/unbindAll")
    suspend fun unbindAll(): BaseResponse<Any?>
}
