package com.dortemex.squirrelsleep.home.service

import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import com.dortemex.squirrelsleep.home.model.InitAppConfigRequest
import com.dortemex.squirrelsleep.home.model.InitAppConfigResponse
import com.dortemex.squirrelsleep.home.model.PlatFormInfoBean
import com.dortemex.squirrelsleep.home.model.ReadAgreementRequest
import com.dortemex.squirrelsleep.home.model.UpdateOAIdRequest
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 启动相关API服务
 */
interface SplashService {

    /**
     * 上报已同意隐私协议
     */
    @POST("/api/user/readAgreement")
    suspend fun readAgreement(@Body readAgreementRequest: ReadAgreementRequest): BaseResponse<Any?>

    /**
     * 上报首次启动
     */
    @POST("/api/user/firstStart")
    suspend fun firstStart(@Body platFormInfoBean: PlatFormInfoBean): BaseResponse<Any?>

    /**
     * 初始化用户（游客登录或恢复已登录用户）
     */
    @POST("/api/user/initUser")
    suspend fun initUser(@Body platFormInfoBean: PlatFormInfoBean): BaseResponse<LoginUserData>

    /**
     * 获取App初始化配置
     */
    @POST("/api/app/initAppConfig")
    suspend fun initAppConfig(@Body initAppConfigRequest: InitAppConfigRequest): BaseResponse<InitAppConfigResponse>

    /**
     * 上报OAID
     */
    @POST("/api/user/updateOaid")
    suspend fun updateOaid(@Body updateOAIdRequest: UpdateOAIdRequest): BaseResponse<Any?>
}
