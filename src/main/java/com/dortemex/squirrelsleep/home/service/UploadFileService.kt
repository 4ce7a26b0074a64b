package com.dortemex.squirrelsleep.home.service

import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import com.dortemex.squirrelsleep.home.model.UploadFileResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * 文件上传服务API接口
 */
interface UploadFileService {
    
    /**
     * 上传文件到OSS
     * @param file 文件（multipart/form-data格式）
     * @param contentType 文件类型（请求参数，使用RequestBody传递）
     */
    @Multipart
    @POST("/api/oss/upload")
    suspend fun uploadFile(
        @Part("contentType") contentType: RequestBody,
        @Part file: MultipartBody.Part
    ): BaseResponse<UploadFileResponse>

    /**
     * 上传睡眠报告
     * 
     * @param file 文件（multipart/form-data格式）
     * @param reportDate 报告日期
     * @param startTimeMillis 开始时间（时间戳）
     */
    @Multipart
    @POST("/api/user/upSleepReport")
    suspend fun uploadSleepReport(
        @Part("reportDate") reportDate: RequestBody,
        @Part("startTimeMillis") startTimeMillis: RequestBody,
        @Part file: MultipartBody.Part
    ): BaseResponse<UploadFileResponse>
}
