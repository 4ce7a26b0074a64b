package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.core.ext.extractOssPath
import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import com.dortemex.squirrelsleep.core.oss.model.OssFileUrlRequest

/**
 * 请求下载链接的实现
 * @param audioUrl 音频链接
 * @return 下载音频链接
 */
internal suspend fun AudioPageRepository.requestDownloadUrl(audioUrl: String): BaseResponse<String> =
    ossService.getOssFileUrl(request = OssFileUrlRequest(ossFilePath = extractOssPath(audioUrl), contentType = "audio"))
