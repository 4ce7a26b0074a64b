package com.dortemex.squirrelsleep.home.service

import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import com.dortemex.squirrelsleep.home.model.AppStateRequest
import com.dortemex.squirrelsleep.home.model.AppUpgradeResponse
import com.dortemex.squirrelsleep.home.model.BannerResponse
import com.dortemex.squirrelsleep.home.model.ReportUserPushDeviceRequest
import com.dortemex.squirrelsleep.home.model.SpecialDateListItem
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 应用配置API服务
 */
interface AppConfigService {
    
    /**
     * 获取年度特殊日期列表
     * @param year 年份，如：2024
     */
    @GET("/api/app/getSpecialDateList/{year}")
    suspend fun getSpecialDateList(@Path("year") year: Int): BaseResponse<List<SpecialDateListItem>>
    
    /**
     * 上报App状态
     */
    @POST("/api/app/appStateChange")
    suspend fun postAppState(@Body request: AppStateRequest): BaseResponse<Any>

    /**
     * 上报用户推送设备
     */
    @POST("/api/push/reportUserPushDevice")
    suspend fun reportUserPushDevice(@Body request: ReportUserPushDeviceRequest): BaseResponse<Any>
    
    /**
     * 获取指定位置轮播图列表
     * @param pageCode 页面代码
     */
    @GET("/api/app/banner/{pageCode}")
    suspend fun getBanners(@Path("pageCode") pageCode: String): BaseResponse<List<BannerResponse>>
    
    /**
     * 检查App更新
     */
    @GET("/api/app/checkUpgrade")
    suspend fun checkUpgrade(): BaseResponse<AppUpgradeResponse>
}
