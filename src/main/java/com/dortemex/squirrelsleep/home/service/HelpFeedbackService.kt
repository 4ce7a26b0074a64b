package com.dortemex.squirrelsleep.home.service

import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import com.dortemex.squirrelsleep.home.model.FeedbackBean
import com.dortemex.squirrelsleep.home.model.HelpTopicBean
import com.dortemex.squirrelsleep.home.model.HelpTopicDescBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 帮助与反馈API服务
 */
interface HelpFeedbackService {

    /**
     * 分页获取帮助主题
     * @param topicName 主题名称
     * @param pageNum 页号
     * @param pageSize 单页记录数
     */
    @GET("/api/help/topics")
    suspend fun getTopics(
        @Query("topicName") topicName: String?,
        @Query("pageNum") pageNum: Int?,
        @Query("pageSize") pageSize: Int?
    ): BaseResponse<List<HelpTopicBean>>

    /**
     * 按主题id获取主题说明
     * @param topicId 主题id
     */
    @GET("/api/help/topicDesc/{topicId}")
    suspend fun getTopicDesc(@Path("topicId") topicId: Long): BaseResponse<HelpTopicDescBean>

    /**
     * 提交反馈
     */
    @POST("/api/feedback/submit")
    suspend fun submitFeedback(@Body request: FeedbackBean): BaseResponse<Any?>
}
