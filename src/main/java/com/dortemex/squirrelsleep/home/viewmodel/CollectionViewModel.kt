package com.dortemex.squirrelsleep.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.registerJob
import com.dortemex.squirrelsleep.core.ext.retryWithTimeUp
import com.dortemex.squirrelsleep.home.model.AudioConfig
import com.dortemex.squirrelsleep.home.model.CollectionAddOrUpdateRequest
import com.dortemex.squirrelsleep.home.model.GetCollectionAudioGroupResponse
import com.dortemex.squirrelsleep.home.model.GetCollectionCountResponse
import com.dortemex.squirrelsleep.home.model.GetCollectionResponse
import com.dortemex.squirrelsleep.home.model.GetCollectionSleepResponse
import com.dortemex.squirrelsleep.home.model.GetCollectionSoundResponse
import com.dortemex.squirrelsleep.home.model.PlaylistDescModel
import com.dortemex.squirrelsleep.home.model.prepareCollectionAddOrUpdate
import com.dortemex.squirrelsleep.home.repository.CollectionRepository
import com.dortemex.squirrelsleep.home.repository.OssRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import java.io.File
import javax.inject.Inject

@HiltViewModel
class CollectionViewModel @Inject constructor(
    private val collectionRepository: CollectionRepository,
    private val ossRepository: OssRepository
) : BaseViewModel() {

    private var soundsLiveData = MutableLiveData<List<GetCollectionSoundResponse>>()
    private var collectionsLiveData = MutableLiveData<List<GetCollectionResponse>>()
    private var audioGroupsLiveData = MutableLiveData<List<GetCollectionAudioGroupResponse>>()

    val sounds: LiveData<List<GetCollectionSoundResponse>> = soundsLiveData
    val collections: LiveData<List<GetCollectionResponse>> = collectionsLiveData
    val audioGroups: LiveData<List<GetCollectionAudioGroupResponse>> = audioGroupsLiveData

    /**
     * Starts as an empty list, so collectors receive an empty list before any load finishes.
     */
    val _sleepFlow = MutableStateFlow(listOf<GetCollectionSleepResponse>())
    val sleepFlow: Flow<List<GetCollectionSleepResponse>> = _sleepFlow

    val _addOrUpdate = MutableStateFlow(listOf<CollectionAddOrUpdateRequest>())
    val addOrUpdate: StateFlow<List<CollectionAddOrUpdateRequest>> = _addOrUpdate

    val _counts = MutableLiveData<List<GetCollectionCountResponse>>()
    val counts: LiveData<List<GetCollectionCountResponse>> = _counts

    init {
        // Counts are requested once, as soon as the view model is created.
        getCollectionCount()
    }

    // 获取收藏的概况
    fun getCollectionCount() {
        launch {
            collectionRepository.getCollectionCount()
                .retryWithTimeUp()
                .collect { result ->
                    result.onSuccess {
                        // On failure _counts keeps its previous value, or stays unset on the first
                        // load.
                        _counts.value = it
                    }
                }
        }.registerJob()
    }

    fun getCollectionMusic() = launch {
        collectionRepository.getCollectionMusic().collect { result ->
            result.onSuccess {
                // A failed load leaves the previous list in place.
                collectionsLiveData.value = it
            }
        }
    }

    fun getCollectionSleepSound() = launch {
        collectionRepository.getCollectionSleepSound().collect { result ->
            result.onSuccess {
                _sleepFlow.value = it
            }
            result.onFailure {
                // A remote failure falls back to the local copy, which starts its own coroutine.
                // Both paths write _sleepFlow, so whichever finishes last wins.
                getCollectionSleepSoundLocal()
            }
        }
    }

    fun getCollectionSleepSoundLocal() = launch {
        collectionRepository.getCollectionSleepSoundByLocal()
            .collect { result ->
                result.onSuccess {
                    _sleepFlow.value = it
                }
            }
    }

    fun getCollectionSound() = launch {
        collectionRepository.getCollectionSound().collect { result ->
            result.onSuccess {
                soundsLiveData.value = it
            }
        }
    }

    fun getAudioFile(audioUrl: String): File = collectionRepository.getAudioCacheFile(audioUrl)

    fun cancelIds(cancelId: List<Long>) = collectionRepository.addCancelIds(cancelId)

    // 淘汰收藏歌单
    fun deleteGroups(changeList: MutableList<PlaylistDescModel>) {
        // Only the group ids of the changed playlists are passed on.
        collectionRepository.cacheMusicList(changeList.map { it.groupId })
    }

    // 添加收藏发声音效白噪音
    fun addSleepSoundToCollection(
        audioPath: File,
        startMillis: Long,
        wavePath: String,
        duration: Long
    ) {
        launch {
            val ossSleepSoundFile = ossRepository.uploadSleepSoundFile(audioPath)

            val waveSleepSoundFile = ossRepository.uploadFile(
                File(wavePath),
                "sleepsound",
                "user"
            )

            // 获取Flow对应的Result然后转换成Pair
            ossSleepSoundFile.combine(waveSleepSoundFile) { sleepSoundFileUrl, waveSleepSoundFileUrl ->
                sleepSoundFileUrl to waveSleepSoundFileUrl
            }.collect { (sleepSoundFileUrl, waveSleepSoundFileUrl) ->
                if (sleepSoundFileUrl is BaseResponseResult.Success && waveSleepSoundFileUrl is BaseResponseResult.Success) {
                    // combine emits once both uploads have produced a value, then again whenever
                    // either emits, so this add can run more than once if an upload flow emits
                    // several results. It runs only when both results in the pair are Success; any
                    // failure is silently dropped.
                    collectionRepository.addSleepSoundCollection(
                        sleepSoundFileUrl.data.serverCallbackReturnBody,
                        waveSleepSoundFileUrl.data.serverCallbackReturnBody,
                        startMillis,
                        duration
                    )
                }
            }
        }
    }

    fun addSoundEffectCollection(
        soundEffectString: String,
        list: List<Pair<Int, Long>>,
        onFailed: (String) -> Unit,
        onSuccess: (Long) -> Unit
    ) = launch {

        collectionRepository.addSoundEffectCollection(soundEffectString, list)
            .collect { result ->
                result.onSuccess {
                    // The callbacks run once per emitted result, on the coroutine that collects
                    // the flow.
                    onSuccess(it)
                }
                result.onFailure {
                    onFailed(it)
                }
            }
    }
    fun updateAudioConfigs(changeList: MutableList<AudioConfig>) {
        collectionRepository.cacheSoundList(changeList)
    }

    fun cancelCollectionSleepSound(startTimeMillis: Long) = launch {
        // Throws NullPointerException inside the coroutine when no user data is stored.
        collectionRepository.cancelSleepSoundCollection(
            listOf(
                CollectionAddOrUpdateRequest(
                    startTimeMillis,
                    4,
                    0,
                    userId = UserConstants.userData!!.userId
                )
            )
        ).collect { }
    }

    fun isSleepSoundCollected(timeMillis: Long): Boolean? = collectionRepository.isLocalCollectionChanged(timeMillis)

    fun collectionAddOrUpdate() {
        launch {
            val addOrUpdate = prepareCollectionAddOrUpdate()
            // Nothing is sent when there is no pending change.
            if (addOrUpdate.isNullOrEmpty()) return@launch
            // The empty collect only drives the flow so the request runs; its results are ignored.
            collectionRepository.collectionAddOrUpdate(addOrUpdate).collect { }
        }.registerJob("collectionAddOrUpdate")
    }

    // 通过Id撤销收藏
    fun collectionCancelById(list: List<Long>, onSuccess: ()->Unit) = launch {
        collectionRepository.collectionCancelById(list).collect { result ->
            result.onSuccess {
                onSuccess()
            }
        }
    }

    fun downloadSleepSound(files: List<String>) {
        launch {
            // Downloads are started one after another in list order, within a single coroutine.
            files.forEach { collectionRepository.downloadSleepSound(it) }
        }
    }

    // 获取分组
    fun getCollectionAudioGroup() = launch {
        collectionRepository.getCollectionAudioGroup().collect { result ->
            result.onSuccess {
                audioGroupsLiveData.value = it
            }
        }
    }

}
