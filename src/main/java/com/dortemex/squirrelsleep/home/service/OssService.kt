package com.dortemex.squirrelsleep.home.service

import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import com.dortemex.squirrelsleep.home.model.OssFileUploadParams
import com.dortemex.squirrelsleep.home.model.OssFileUploadRequest
import com.dortemex.squirrelsleep.home.model.OssGetToken
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * OSS上传API服务
 */
interface OssService {

    /**
     * 获取OSS临时访问凭证
     */
    @GET("/api/oss/getToken")
    suspend fun getToken(): BaseResponse<OssGetToken>

    /**
     * 获取文件上传参数
     */
    @POST("/api/oss/getUploadParams")
    suspend fun getUploadParams(@Body request: OssFileUploadRequest): BaseResponse<OssFileUploadParams>
}
