/*
 * Requests a temporary download URL for a sleep audio file from the OSS service.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.core.ext.extractOssPath
import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import com.dortemex.squirrelsleep.core.oss.model.OssFileUrlRequest

/**
 * 获取临时下载地址
 * @param audioUrl 音频资源路径
 */
suspend fun CollectionRepository.downloadSleepAudioUrl(audioUrl: String): BaseResponse<String> {
	// The audio URL is first reduced to its storage path, then sent with the fixed second argument
	// "user".
	return ossService.getOssFileUrl(OssFileUrlRequest(extractOssPath(audioUrl), "user"))
}
