package com.dortemex.squirrelsleep.home.service

import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import com.dortemex.squirrelsleep.home.model.AudioConfig
import com.dortemex.squirrelsleep.home.model.AudioPageData
import com.dortemex.squirrelsleep.home.model.GetAudioEffectResponse
import com.dortemex.squirrelsleep.home.model.PageRequest
import com.dortemex.squirrelsleep.home.model.PlaylistDescModel
import com.dortemex.squirrelsleep.home.model.RingSelectItemBean
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 音频服务API接口
 */
interface AudioService {
    
    /**
     * 获取助眠音效页面数据（合集列表）
     * @param pageCode 页面代码
     */
    @GET("/api/audioGroup/functionPage/{pageCode}/")
    suspend fun getAudioEffectPage(
        @Path("pageCode") pageCode: String
    ): BaseResponse<GetAudioEffectResponse>
    
    /**
     * 通过GroupId获取音效页面详情
     * 
     * @param pageCode 页面代码
     * @param groupId 合集ID
     */
    @GET("/api/audioGroup/functionPage/{pageCode}/")
    suspend fun getAudioEffectPageByGroup(
        @Path("pageCode") pageCode: String,
        @Query("groupId") groupId: Long?
    ): BaseResponse<GetAudioEffectResponse>
    
    /**
     * 根据合集id获取音效对应文件
     * @param groupid 合集id
     * 返回 PlaylistDescModel
     */
    @GET("/api/audio/groupFile/{groupid}")
    suspend fun getGroupFile(
        @Path("groupid") groupid: Long
    ): BaseResponse<PlaylistDescModel>
    
    /**
     * 获取音频播放链接 (已废弃)
     * @param audioId 音频id
     * 建议使用 OSSService.getOssFileUrl() 替代
     */
    @Deprecated("替换为 OSSService getOssFileUrl方法")
    @GET("/api/audio/getAudioUrl/{audioId}")
    suspend fun getAudioUrl(
        @Path("audioId") audioId: Long
    ): BaseResponse<String>
    
    /**
     * 获取音频功能页面
     * @param code 页面代码
     */
    @GET("/api/audio/functionPage/{code}")
    suspend fun getAudioFunctionPage(
        @Path("code") code: String
    ): BaseResponse<AudioPageData>
    
    /**
     * 分页获取铃声列表
     */
    @GET("/api/audio/ring/page")
    suspend fun getRingPage(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): BaseResponse<List<RingSelectItemBean>>
    
    /**
     * 分页获取音频列表（在合集内）
     * @param request 分页请求参数
     */
    @POST("/api/audioGroup/auidioList/page")
    suspend fun getAudioListPage(
        @Body request: PageRequest
    ): BaseResponse<List<AudioConfig>>
    
    /**
     * 分页查询音频合集列表
     * @param request 分页请求参数
     */
    @POST("/api/audioGroup/auidioGroupList/page")
    suspend fun getAudioGroupListPage(
        @Body request: PageRequest
    ): BaseResponse<List<AudioPageData>>
    
    /**
     * 流式下载音频文件
     * 用于大文件下载，避免内存溢出
     * @param url 文件下载地址
     */
    @Streaming
    @GET
    suspend fun downloadAudio(@Url url: String): ResponseBody
}
