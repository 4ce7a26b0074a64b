package com.dortemex.squirrelsleep.home.service

import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import com.dortemex.squirrelsleep.home.model.CloseAccountRequest
import com.dortemex.squirrelsleep.home.model.GetUserInfoResponse
import com.dortemex.squirrelsleep.home.model.PlatFormInfoBean
import com.dortemex.squirrelsleep.home.model.SetUserInfoRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 用户信息API服务
 */
interface UserInfoService {

    /**
     * 获取用户信息
     */
    @GET("/api/user/getUserInfo")
    suspend fun getUserInfo(): BaseResponse<GetUserInfoResponse>

    /**
     * 修改用户信息
     */
    @POST("/api/user/setUserInfo")
    suspend fun setUserInfo(@Body request: SetUserInfoRequest): BaseResponse<Any?>

    /**
     * 退出登录，返回新的游客用户
     */
    @POST("/api/user/logout")
    suspend fun logout(@Body request: PlatFormInfoBean): BaseResponse<LoginUserData>

    /**
     * 注销账号
     */
    @POST("/api/user/closeAccount")
    suspend fun closeAccount(@Body request: CloseAccountRequest): BaseResponse<LoginUserData>
}
