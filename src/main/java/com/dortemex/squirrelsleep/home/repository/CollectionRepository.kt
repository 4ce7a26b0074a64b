/*
 * Wraps the collection service calls into Flows of BaseResponseResult, and keeps a per-user list
 * of collected sleep sounds in an MMKV-backed map. The add and cancel flows update that list once
 * the server has answered. Most remote calls go through normalFlow, while the sleep-sound list
 * query maps its response codes itself and the local read turns the cached list into a Success or
 * a Failure. Sleep audio downloads are written to a temporary file under the audio cache directory
 * while Loading percentages are emitted. The file is then renamed to the path getSleepAudioFile
 * derives from the URL, so a later call finds it and skips the network.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseRepository
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.requestData
import com.dortemex.squirrelsleep.base.normalFlow
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.AudioCachePath
import com.dortemex.squirrelsleep.core.ext.MMKVMapValueAdapterDelegate
import com.dortemex.squirrelsleep.core.network.RetrofitClient
import com.dortemex.squirrelsleep.core.oss.service.CoreOssService
import com.dortemex.squirrelsleep.home.model.AudioConfig
import com.dortemex.squirrelsleep.home.model.CollectionAddOrUpdateRequest
import com.dortemex.squirrelsleep.home.model.CollectionCancelRequest
import com.dortemex.squirrelsleep.home.model._CollectionAddOrUpdateRequest
import com.dortemex.squirrelsleep.home.model.GetCollectionAudioGroupResponse
import com.dortemex.squirrelsleep.home.model.GetCollectionCountResponse
import com.dortemex.squirrelsleep.home.model.GetCollectionResponse
import com.dortemex.squirrelsleep.home.model.GetCollectionSleepResponse
import com.dortemex.squirrelsleep.home.model.GetCollectionSoundResponse
import com.dortemex.squirrelsleep.home.model.addCancelIdToLocalCollectionData
import com.dortemex.squirrelsleep.home.model.addMusicListToLocalCollectionData
import com.dortemex.squirrelsleep.home.model.addSoundToLocalCollectionData
import com.dortemex.squirrelsleep.home.model.checkLocalCollectionChanged
import com.dortemex.squirrelsleep.home.service.CollectionService
import com.dortemex.squirrelsleep.home.throwable.SpecialCodeError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject

class CollectionRepository @Inject constructor(internal val collectionService: CollectionService) : BaseRepository {

    internal val ossService = RetrofitClient.createService(CoreOssService::class.java)

    /**
     * Created on first access; entries are keyed by the current user's id as a string and hold
     * that user's cached sleep-sound collection requests.
     */
    val sleepSoundMMKV: MMKVMapValueAdapterDelegate<List<CollectionAddOrUpdateRequest>> by lazy {
        SleepSoundMmkvProvider()
    }

    /**
     * getSleepAudioFile stores downloads in a sleepsound subdirectory of this path.
     */
    val audioCachePath: String by AudioCachePath

    /**
     * 音轨收藏
     */
    suspend fun getCollectionMusic(): Flow<BaseResponseResult<List<GetCollectionResponse>>> = normalFlow {
        collectionService.getMusicCollection()
    }

    /**
     * 获取音轨编辑收藏列表
     */
    suspend fun getCollectionAudioGroup(): Flow<BaseResponseResult<List<GetCollectionAudioGroupResponse>>> =
        normalFlow {
            collectionService.getAudioGroupCollection()
        }

    /**
     * 获取白噪音收藏列表
     */
    suspend fun getCollectionSound(): Flow<BaseResponseResult<List<GetCollectionSoundResponse>>> = normalFlow {
        collectionService.getSoundCollection()
    }

    /**
     * 音轨/白噪音数量收藏
     */
    suspend fun getCollectionCount(): Flow<BaseResponseResult<List<GetCollectionCountResponse>>> = normalFlow {
        collectionService.getCollectionCount()
    }

    /**
     * Both cache methods lock the same repository instance, so concurrent calls to cacheMusicList
     * and cacheSoundList do not interleave their updates to the local collection data.
     */
    @Synchronized
    fun cacheMusicList(changeList: List<Long>) {
        addMusicListToLocalCollectionData(changeList)
    }

    @Synchronized
    fun cacheSoundList(changeList: List<AudioConfig>) {
        addSoundToLocalCollectionData(changeList)
    }

    fun addCancelIds(cancelId: List<Long>) {
        addCancelIdToLocalCollectionData(cancelId)
    }

    /**
     * 音轨/白噪音收藏取消
     */
    suspend fun collectionCancelById(list: List<Long>): Flow<BaseResponseResult<Any?>> = normalFlow {
        collectionService.cancelSoundCollection(CollectionCancelRequest(list))
    }

    /**
     * 获取收藏的助眠音
     */
    suspend fun getCollectionSleepSound(): Flow<BaseResponseResult<List<GetCollectionSleepResponse>>> = flow {
        // Exceptions from the service call or the else branch are rethrown by getOrThrow and
        // turned into a Failure by the catch below, which sits after flowOn so that emission
        // happens in the collector's context.
        runCatching {
            collectionService.getSleepSoundCollection()
        }.onSuccess { response ->
            when (response.code) {
                // Code 0 is the only success, and data is asserted non-null, so a null payload
                // becomes an exception that is emitted as a Failure.
                0 -> {
                    emit(BaseResponseResult.Success(response.data!!))
                }
                // 收藏为空
                -5 -> {
                    emit(
                        BaseResponseResult.Failure(
                            SpecialCodeError.CollectionNullException(response.msg)
                        )
                    )
                }
                else -> throw IllegalStateException(response.msg)
            }
        }.getOrThrow()
    }.flowOn(Dispatchers.IO).catch { emit(BaseResponseResult.Failure(it)) }

    suspend fun getCollectionSleepSoundByLocal(): Flow<BaseResponseResult<ArrayList<CollectionAddOrUpdateRequest>>> =
        flow {
            // The !! turns a missing entry for this user into an exception that the catch emits as
            // a Failure; a found list is copied into an ArrayList to match the return type.
            val entry = sleepSoundMMKV.get(UserConstants.userData?.userId?.toString() ?: "")!!
            emit(BaseResponseResult.success(ArrayList(entry)))
        }.catch { emit(BaseResponseResult.Failure(it)) }

    fun isLocalCollectionChanged(userId: Long): Boolean? {
        return checkLocalCollectionChanged(userId)
    }

    /**
     * 增加提交收藏
     */
    suspend fun collectionAddOrUpdate(list: List<CollectionAddOrUpdateRequest>): Flow<BaseResponseResult<Map<Long, String>>> =
        normalFlow {
            collectionService.addOrUpdateCollection(
                _CollectionAddOrUpdateRequest(list)
            )
        }

    suspend fun addSleepSoundCollection(list: List<CollectionAddOrUpdateRequest>): Flow<BaseResponseResult<Map<Long, String>>> =
        normalFlow {
            collectionService.addOrUpdateCollection(_CollectionAddOrUpdateRequest(list))
        }.onEach {
            // Only a successful response whose value is a map of collection id to message updates
            // the cache; onEach never alters the emitted values, so the caller gets the response
            // either way.
            if (it !is BaseResponseResult.Success) {
                return@onEach
            }
            if (it.value !is Map<*, *>) {
                return@onEach
            }
            // 塞入缓存本地数据
            val mapData = (it.value as Map<Long, String>).mapNotNull { (key, value) ->
                val isConditionGranted = kotlin.runCatching {
                    value.contains("上限") || value.contains("收藏记录不存在") ||
                        Regex("(?=.*)(true|false)(?=.{0,10})").find(value)!!.value.toBoolean()
                }.getOrDefault(false)
                if (isConditionGranted) key to value else null
            }.toMap()
            // 添加缓存
            sleepSoundMMKV.set(
                UserConstants.userData?.userId?.toString() ?: "",
                sleepSoundMMKV.get(
                    UserConstants.userData?.userId?.toString() ?: ""
                )?.toMutableList()?.apply {
                    addAll(list.filter { mapData.keys.contains(it.collectionId) })
                } ?: list.filter { mapData.keys.contains(it.collectionId) }
            )
        }

    suspend fun cancelSleepSoundCollection(list: List<CollectionAddOrUpdateRequest>): Flow<BaseResponseResult<Map<Long, String>>> =
        normalFlow {
            collectionService.addOrUpdateCollection(_CollectionAddOrUpdateRequest(list))
        }.onEach {
            if (it !is BaseResponseResult.Success) {
                return@onEach
            }
            if (it.value !is Map<*, *>) {
                return@onEach
            }
            // 塞入缓存本地数据
            val mapData = (it.value as Map<Long, String>).mapNotNull { (key, value) ->
                val isConditionGranted = runCatching {
                    value.contains("上限") || value.contains("收藏记录不存在") ||
                        Regex("(?=.*)(true|false)(?=.{0,10})").find(value)!!.value.toBoolean()
                }.getOrDefault(false)
                if (isConditionGranted) key to value else null
            }.toMap()

            // Removes every stored request whose collectionId matches a granted one, including
            // duplicates of that id; when nothing is stored, orEmpty writes an empty list.
            sleepSoundMMKV.set(
                UserConstants.userData?.userId?.toString() ?: "",
                sleepSoundMMKV.get(UserConstants.userData?.userId?.toString() ?: "")
                    ?.toMutableList()?.apply {
                        val canceled = list.filter {
                            mapData.keys.contains(
                                it.collectionId
                            )
                        }
                        removeAll { item -> canceled.any { it.collectionId == item.collectionId } }
                    }.orEmpty()
            )
        }

    /**
     * 添加音效收藏
     */
    suspend fun addSoundEffectCollection(
        name: String,
        list: List<Pair<Int, Long>>
    ): Flow<BaseResponseResult<GetCollectionSoundResponse>> =
        addSoundEffectCollectionFlow(name, list).flowOn(Dispatchers.IO).catch { handleAddSoundEffectCollectionError(it) }

    /**
     * 下载助眠音到本地缓存，返回本地文件路径
     */
    suspend fun downloadSleepAudioWithUrl(audioUrl: String): Flow<BaseResponseResult<String>> = flow {
        // The target path is worked out before any network work, so an already cached file ends
        // the flow with Success right after Loading(0).
        val file = getSleepAudioFile(audioUrl)
        emit(BaseResponseResult.Loading(0))
        // 本地已存在则不再下载
        if (file.exists()) {
            emit(BaseResponseResult.Success(file.absolutePath))
            return@flow
        }
        // Reads the number after "Expires=" as seconds; a URL without it gets Long.MAX_VALUE and
        // is never treated as expiring.
        val expires = runCatching {
            Regex("(?<=Expires=)(\\d*)").find(audioUrl)!!.value.toLong()
        }.getOrElse { Long.MAX_VALUE }
        // 签名即将过期（不足 300 秒）时重新获取下载地址
        val downloadUrl = if (expires - 300 < System.currentTimeMillis() / 1000) {
            // With Expires=1000 and a current time of 800 seconds, 1000 - 300 = 700 < 800, so a
            // fresh URL is fetched through requestData. In both branches the Expires parameter is
            // stripped before downloading.
            Regex("&Expires=\\d*").replace(requestData { downloadSleepAudioUrl(audioUrl) }, "")
        } else {
            Regex("&Expires=\\d*").replace(audioUrl, "")
        }
        collectionService.downloadCollectionFile(downloadUrl).use { body ->
            val input = body.byteStream()
            val total = body.contentLength()
            // Bytes go to a sibling _tmp file and are renamed onto the target only after the
            // stream ends, so the exists check above does not find a partially written file at the
            // target path.
            val tmpFile = File(file.parentFile, file.name + "_tmp")
            FileOutputStream(tmpFile).use { output ->
                var len = 0
                val buffer = ByteArray(1024)
                var downloaded = 0L
                while (input.read(buffer).also { len = it } != -1) {
                    output.write(buffer, 0, len)
                    downloaded += len
                    // One Loading is emitted per buffer read, holding the percentage of
                    // contentLength received so far; for example 512 of 2048 bytes gives
                    // Loading(25).
                    emit(BaseResponseResult.Loading((100 * downloaded / total).toInt()))
                }
            }
            tmpFile.renameTo(file)
            emit(BaseResponseResult.Success(file.absolutePath))
        }
    }.flowOn(Dispatchers.IO).catch { emit(BaseResponseResult.Failure(it)) }

    /**
     * 助眠音本地缓存文件
     */
    fun getSleepAudioFile(audioUrl: String): File {
        val fileName = runCatching {
            // Takes the URL text between "sleepsound/" and the last "?", so
            // ".../sleepsound/rain.mp3?Expires=1" gives "rain.mp3"; if either marker is missing,
            // the whole URL is used as the file name.
            Regex("(?<=sleepsound/)(.*)(?=\\?)").find(audioUrl)!!.value
        }.getOrElse { audioUrl }
        val dir = File(audioCachePath, "sleepsound")
        // A failure to create the directory is swallowed here, and any error shows up later when
        // the file is written.
        runCatching { dir.mkdirs() }
        return File(dir, fileName)
    }
}
