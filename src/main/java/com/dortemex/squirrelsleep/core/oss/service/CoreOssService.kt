package com.dortemex.squirrelsleep.core.oss.service

import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import com.dortemex.squirrelsleep.core.oss.model.OssFileUrlRequest
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit interface that posts an OssFileUrlRequest as the body of a suspend call and returns the
 * server's reply as a BaseResponse wrapping a String.
 */
interface CoreOssService {
    @POST("/api/audio/getOssFileUrl")
    suspend fun getOssFileUrl(
        @Body request: OssFileUrlRequest
    ): BaseResponse<String>
}
