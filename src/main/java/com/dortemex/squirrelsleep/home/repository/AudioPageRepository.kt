/*
 * Wraps the injected AudioService calls into Flows of BaseResponseResult for the home audio pages.
 * Most methods hand one service call to normalFlow or whenConnectErrorTryCacheData.
 * getAllHelpAsleepTabs and downloadUrl build their own flows instead: they run on Dispatchers.IO,
 * and anything thrown inside becomes a single Failure emission. Downloaded files go under
 * audioPathFile, in one subfolder per audio type.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseRepository
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.normalFlow
import com.dortemex.squirrelsleep.base.requestData
import com.dortemex.squirrelsleep.base.whenConnectErrorTryCacheData
import com.dortemex.squirrelsleep.core.ext.AudioCachePath
import com.dortemex.squirrelsleep.core.network.RetrofitClient
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.core.oss.service.CoreOssService
import com.dortemex.squirrelsleep.home.model.AudioConfig
import com.dortemex.squirrelsleep.home.model.AudioPageData
import com.dortemex.squirrelsleep.home.model.GetAudioEffectResponse
import com.dortemex.squirrelsleep.home.model.PageRequest
import com.dortemex.squirrelsleep.home.model.PlaylistDescModel
import com.dortemex.squirrelsleep.home.model.RingSelectItemBean
import com.dortemex.squirrelsleep.home.service.AudioPage
import com.dortemex.squirrelsleep.home.service.AudioService
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class AudioPageRepository @Inject constructor(
    internal val audioService: AudioService
) : BaseRepository {

    /**
     * Built once for each repository instance through RetrofitClient, separately from the injected
     * audioService.
     */
    internal val ossService = RetrofitClient.createService(CoreOssService::class.java)

    /**
     * Delegated to AudioCachePath, so each read goes through that delegate's getValue.
     */
    val audioPathFile: String by AudioCachePath

    /**
     * 获取所有的分类及其下面的条目
     */
    suspend fun getAllHelpAsleepTabs(pageCode: String = AudioPage.HELP_SLEEP.code) =
        flow<BaseResponseResult<GetAudioEffectResponse>> {
            val response = audioService.getAudioEffectPage(pageCode)
            // A non-zero code is thrown here, and the catch after flowOn turns it into Failure.
            if (response.code != 0) {
                throw NetWorkException.ResponseCodeException(response.msg)
            }
            // Null data is also thrown, carrying the server message, so the flow ends in Failure
            // and never emits Success.
            val accept = response.data ?: throw ClassCastException(response.msg)
            for (childGroup in accept.childGroupList) {
                // Each group is filled inside its own runCatching. If one group request fails, or
                // its data is null (hitting the !!), that group keeps the child list already
                // cleared above and the loop continues with the rest. On success the group takes
                // the response's audioType, and every child inherits it.
                runCatching {
                    childGroup.childGroupList.clear()
                    childGroup.childGroupList.addAll(
                        audioService.getAudioEffectPageByGroup(pageCode, childGroup.audioGroupId).data!!
                            .also { childGroup.audioType = it.audioType }.childGroupList
                            .map { it.apply { this.audioType = childGroup.audioType } }
                    )
                }
            }
            // Emits once, with the whole tree after every group has been visited.
            emit(BaseResponseResult.Success(accept))
        }.flowOn(Dispatchers.IO).catch { emit(BaseResponseResult.Failure(it)) }

    /**
     * 获取部分分类及其下面的条目
     */
    suspend fun getHelpAsleepTabs(
        id: Long?,
        code: String = AudioPage.HELP_SLEEP.code
    ): Flow<BaseResponseResult<GetAudioEffectResponse>> = normalFlow {
        audioService.getAudioEffectPageByGroup(code, id)
    }

    /**
     * Same request without a group id, returning the page as the service gives it.
     */
    suspend fun getHelpAsleepTabs(
        code: String = AudioPage.HELP_SLEEP.code
    ): Flow<BaseResponseResult<GetAudioEffectResponse>> = normalFlow {
        audioService.getAudioEffectPage(code)
    }

    suspend fun getRingDataList(page: Int, size: Int): Flow<BaseResponseResult<List<RingSelectItemBean>>> =
        normalFlow {
            audioService.getRingPage(page, size)
        }

    suspend fun getAudioPageData(page: AudioPage): Flow<BaseResponseResult<AudioPageData>> =
        whenConnectErrorTryCacheData {
            audioService.getAudioFunctionPage(page.code)
        }

    suspend fun getAudioPageDataByGroup(groupId: Long): Flow<BaseResponseResult<PlaylistDescModel>> =
        whenConnectErrorTryCacheData {
            audioService.getGroupFile(groupId)
        }

    suspend fun downloadUrl(
        id: Long,
        audioUrl: String,
        audioType: String, //音频类型，下载时按类型存放在对应的文件夹
    ) = flow<BaseResponseResult<String>> {
        val fileName = runCatching {
            // For ".../mp3/abc.mp3?Expires=..." this yields "abc.mp3". With no match, the name
            // falls back to a timestamp, so a later call with the same URL will not find the
            // earlier file.
            Regex("(?<=mp3/)(.*)(?=\\?)").find(audioUrl)!!.value
        }.getOrElse { "${System.currentTimeMillis()}.mp3" }
        // A failure from mkdirs is ignored here and would surface later, when the file is written.
        val file = File(audioPathFile, audioType).apply { runCatching { mkdirs() } }
        val audioFile = File(file, fileName)
        when {
            // A file already present is returned at once, with no Loading emissions.
            audioFile.exists() -> {
                emit(BaseResponseResult.Success(audioFile.absolutePath))
            }
            else -> {
                // Expires is read as seconds. When it is missing, Long.MAX_VALUE keeps the
                // original URL. With Expires=1000 and the clock at 800 s, 700 < 800, so a fresh
                // signed URL is requested.
                val expires = runCatching {
                    Regex("(?<=Expires=)(\\d*)").find(audioUrl)!!.value.toLong()
                }.getOrDefault(Long.MAX_VALUE)
                // 即将过期时重新获取签名地址
                val downloadUrl = if (
                    expires - 300 < System.currentTimeMillis() / 1000
                ) requestData { requestDownloadUrl(audioUrl) }
                else audioUrl
                // 去掉过期时间参数
                val url = downloadUrl.replace(Regex("&Expires=\\d*"), "")

                // Reports 0% before the request starts, so collectors can show progress right
                // away.
                emit(BaseResponseResult.Loading(0))
                audioService.downloadAudio(url).use { body ->
                    val input = body.byteStream()
                    val total = body.contentLength()
                    // Bytes go to a temporary file of their own first and are renamed only after
                    // the stream ends, so an interrupted download leaves nothing under the final name.
                    val file = File.createTempFile("_tmp", null, audioFile.parentFile)
                    file.outputStream().use { output ->
                        val buffer = ByteArray(1024)
                        var count: Int
                        var totalBytesRead: Long = 0
                        while (input.read(buffer).also { count = it } != -1) {
                            output.write(buffer, 0, count)
                            totalBytesRead += count
                            // Progress is a percentage of contentLength; for example, 512 of 2048
                            // bytes gives 25.
                            emit(BaseResponseResult.Loading((totalBytesRead * 100 / total).toInt()))
                        }
                    }
                    file.renameTo(audioFile)
                    // Success carries the final path, not the temporary file's path.
                    emit(BaseResponseResult.Success(audioFile.absolutePath))
                }
            }
        }
    }
        .flowOn(Dispatchers.IO)
        .catch { emit(BaseResponseResult.Failure(it)) }

    suspend fun getAudioList(
        groupId: Long,
        pageNum: Int? = null,
        pageSize: Int? = null
    ): Flow<BaseResponseResult<List<AudioConfig>>> = normalFlow {
        // Null pageNum and pageSize are passed into PageRequest unchanged.
        audioService.getAudioListPage(PageRequest(groupId, pageNum, pageSize))
    }

    suspend fun getAudioGroupList(
        groupId: Long,
        pageNum: Int? = null,
        pageSize: Int? = null
    ): Flow<BaseResponseResult<List<AudioPageData>>> = normalFlow {
        // Same paging request as getAudioList, but the server returns groups rather than audio
        // items.
        audioService.getAudioGroupListPage(PageRequest(groupId, pageNum, pageSize))
    }
}
