package com.dortemex.squirrelsleep.home.service

import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import com.dortemex.squirrelsleep.home.model.CollectionCancelRequest
import com.dortemex.squirrelsleep.home.model.GetCollectionAudioGroupResponse
import com.dortemex.squirrelsleep.home.model.GetCollectionCountResponse
import com.dortemex.squirrelsleep.home.model.GetCollectionResponse
import com.dortemex.squirrelsleep.home.model.GetCollectionSleepResponse
import com.dortemex.squirrelsleep.home.model.GetCollectionSoundResponse
import com.dortemex.squirrelsleep.home.model.SoundEffectCollectionRequest
import com.dortemex.squirrelsleep.home.model._CollectionAddOrUpdateRequest
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 收藏服务API接口
 */
interface CollectionService {
    
    /**
     * 获取收藏数量统计
     */
    @GET("/api/collection/getCount")
    suspend fun getCollectionCount(): BaseResponse<List<GetCollectionCountResponse>>
    
    /**
     * 获取白噪音收藏列表
     */
    @GET("/api/collection/sound")
    suspend fun getSoundCollection(): BaseResponse<List<GetCollectionSoundResponse>>
    
    /**
     * 获取助眠音乐收藏列表
     */
    @GET("/api/collection/sleepSound")
    suspend fun getSleepSoundCollection(): BaseResponse<List<GetCollectionSleepResponse>>
    
    /**
     * 获取音乐收藏列表
     */
    @GET("/api/collection/music")
    suspend fun getMusicCollection(): BaseResponse<List<GetCollectionResponse>>
    
    /**
     * 获取合集收藏列表
     */
    @GET("/api/collection/audioGroup")
    suspend fun getAudioGroupCollection(): BaseResponse<List<GetCollectionAudioGroupResponse>>
    
    /**
     * 添加或更新收藏
     */
    @POST("/api/collection/addOrUpdate")
    suspend fun addOrUpdateCollection(
        @Body request: _CollectionAddOrUpdateRequest
    ): BaseResponse<Map<Long, String>>
    
    /**
     * 添加音效收藏
     */
    @POST("/api/collection/addSound")
    suspend fun addSoundCollection(
        @Body request: SoundEffectCollectionRequest
    ): BaseResponse<GetCollectionSoundResponse>
    
    /**
     * 取消音效收藏
     */
    @POST("/api/collection/cancelSound")
    suspend fun cancelSoundCollection(
        @Body request: CollectionCancelRequest
    ): BaseResponse<Any?>
    
    /**
     * 流式下载收藏的文件
     * 用于大文件下载，避免内存溢出
     * @param url 文件下载地址
     */
    @Streaming
    @GET
    suspend fun downloadCollectionFile(@Url url: String): ResponseBody
}
