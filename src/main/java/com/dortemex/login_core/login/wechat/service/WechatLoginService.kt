package com.dortemex.login_core.login.wechat.service

import com.dortemex.login_core.login.wechat.model.WxLoginRequest
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 微信登录API服务
 */
interface WechatLoginService {

    /**
     * 微信授权码登录
     */
    @POST("/api/login/wechatLogin")
    suspend fun wechatLogin(@Body request: WxLoginRequest): BaseResponse<LoginUserData>
}
