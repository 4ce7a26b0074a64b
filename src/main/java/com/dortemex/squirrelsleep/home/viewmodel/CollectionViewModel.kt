/*
 * Exposes a user's collections to the UI. Each fetch launches a coroutine that collects a
 * CollectionRepository flow into a collector object built with this view model, and the state is
 * held in the LiveData and StateFlow pairs declared at the top. The mutable holders are visible
 * outside the class, while observers read the paired read-only views. Saving a sleep sound uploads
 * the audio and its waveform file through OssRepository and pairs both results before the
 * collector receives them. A few methods skip coroutines and call the repository synchronously.
 */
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
import com.dortemex.squirrelsleep.home.model.OssFileUploadParams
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
    internal val collectionRepository: CollectionRepository,
    private val ossRepository: OssRepository
) : BaseViewModel() {

    /**
     * These are var, but sounds, collections and audioGroups below capture the instances present
     * at construction, so assigning a new MutableLiveData here would leave observers on the old
     * one; set values on these objects instead.
     */
    internal var soundsLiveData = MutableLiveData<List<GetCollectionSoundResponse>>()
    internal var collectionsLiveData = MutableLiveData<List<GetCollectionResponse>>()
    internal var audioGroupsLiveData = MutableLiveData<List<GetCollectionAudioGroupResponse>>()

    val sounds: LiveData<List<GetCollectionSoundResponse>> = soundsLiveData
    val collections: LiveData<List<GetCollectionResponse>> = collectionsLiveData
    val audioGroups: LiveData<List<GetCollectionAudioGroupResponse>> = audioGroupsLiveData

    /**
     * Starts with an empty list, so a sleepFlow collector receives an empty list before any fetch
     * has delivered data.
     */
    val _sleepFlow = MutableStateFlow(listOf<GetCollectionSleepResponse>())
    val sleepFlow: Flow<List<GetCollectionSleepResponse>> = _sleepFlow

    /**
     * As a StateFlow it always holds a value, starting empty; setting a list equal to the current
     * one does not re-emit.
     */
    val _addOrUpdate = MutableStateFlow(listOf<CollectionAddOrUpdateRequest>())
    val addOrUpdate: StateFlow<List<CollectionAddOrUpdateRequest>> = _addOrUpdate

    /**
     * Unlike the StateFlows, this has no initial value, so observers of counts see nothing until a
     * value is set.
     */
    val _counts = MutableLiveData<List<GetCollectionCountResponse>>()
    val counts: LiveData<List<GetCollectionCountResponse>> = _counts

    /**
     * Collection counts are requested as soon as the view model is created, without any call from
     * the UI.
     */
    init {
        getCollectionCount()
    }

    // 获取收藏的概况
    fun getCollectionCount() {
        // Only this fetch goes through retryWithTimeUp; its job is registered without a key,
        // whereas collectionAddOrUpdate registers under a name.
        launch {
            collectionRepository.getCollectionCount()
                .retryWithTimeUp()
                .collect(GetCollectionCountCollector(this@CollectionViewModel))
        }.registerJob()
    }

    fun getCollectionMusic() = launch {
        collectionRepository.getCollectionMusic().collect(CollectionMusicCollector(this@CollectionViewModel))
    }

    fun getCollectionSleepSound() = launch {
        // Code -5 (CollectionNullException) empties the list; other failures keep it.
        collectionRepository.getCollectionSleepSound().collect(CollectionSleepSoundCollector(this@CollectionViewModel))
    }

    /**
     * The local variant of the call above, with its own collector type.
     */
    fun getCollectionSleepSoundLocal() = launch {
        collectionRepository.getCollectionSleepSoundByLocal()
            .collect(CollectionSleepSoundLocalCollector(this@CollectionViewModel))
    }

    fun getCollectionSound() = launch {
        collectionRepository.getCollectionSound().collect(CollectionSoundCollector(this@CollectionViewModel))
    }

    /**
     * Runs on the caller's thread with no coroutine and returns the repository's File directly.
     */
    fun getAudioFile(audioUrl: String): File = collectionRepository.getSleepAudioFile(audioUrl)

    fun cancelIds(cancelId: List<Long>) = collectionRepository.addCancelIds(cancelId)

    // 淘汰收藏歌单
    fun deleteGroups(changeList: MutableList<PlaylistDescModel>) {
        // Only each playlist's groupId reaches the repository; the other fields of the models are
        // dropped.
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
            // Both upload flows are created before they are combined; the waveform path string is
            // wrapped in a File and uploaded with the two fixed string arguments shown.
            val ossSleepSoundFile = ossRepository.uploadSleepSoundFile(audioPath)

            val waveSleepSoundFile = ossRepository.uploadFile(
                File(wavePath),
                "sleepsound",
                "user"
            )

            // 获取Flow对应的Result然后转换成Pair
            // combine emits once both uploads have produced a value, then again whenever either
            // emits; the pair is a Success only when both uploads are, and a failure of either is
            // passed on.
            ossSleepSoundFile.combine(waveSleepSoundFile) { sleepSoundFileUrl, waveSleepSoundFileUrl ->
                when {
                    // The audio upload is checked first, so when both fail only its error is
                    // passed on; the value is cast to Throwable, which a Failure here must hold.
                    sleepSoundFileUrl is BaseResponseResult.Failure -> BaseResponseResult.failure(sleepSoundFileUrl.value as Throwable)
                    waveSleepSoundFileUrl is BaseResponseResult.Failure -> BaseResponseResult.failure(waveSleepSoundFileUrl.value as Throwable)
                    // Any other combination, such as one upload still loading, becomes a loading
                    // result with argument 0, so the collector can receive several loading results
                    // before the Success pair.
                    sleepSoundFileUrl is BaseResponseResult.Success && waveSleepSoundFileUrl is BaseResponseResult.Success ->
                        BaseResponseResult.success(
                            (sleepSoundFileUrl.value as OssFileUploadParams) to (waveSleepSoundFileUrl.value as OssFileUploadParams)
                        )
                    else -> BaseResponseResult.loading<Pair<OssFileUploadParams, OssFileUploadParams>>(0)
                }
            }.collect(AddSleepSoundPairCollector(this@CollectionViewModel, startMillis, duration))
        }
    }

    fun addSoundEffectCollection(
        soundEffectString: String,
        list: List<Pair<Int, Long>>,
        onFailed: (String) -> Unit,
        onSuccess: (Long) -> Unit
    ) = launch {

        // The callbacks are not called here but passed to the collector, so onSuccess takes a Long
        // and onFailed a String.
        collectionRepository.addSoundEffectCollection(soundEffectString, list)
            .collect(SoundEffectResultCollector(this@CollectionViewModel, onSuccess, onFailed))
    }
    fun updateAudioConfigs(changeList: MutableList<AudioConfig>) {
        // Only updates the repository's cached sound list; nothing is launched.
        collectionRepository.cacheSoundList(changeList)
    }

    fun cancelCollectionSleepSound(startTimeMillis: Long) = launch {
        // Sends one request with the start time, the fixed values 4 and 0, and the current user's
        // id; userData!! throws if no user data is set.
        collectionRepository.cancelSleepSoundCollection(
            listOf(
                CollectionAddOrUpdateRequest(
                    startTimeMillis,
                    4,
                    0,
                    userId = UserConstants.userData!!.userId
                )
            )
        ).collect(CancelResultCollector(this@CollectionViewModel))
    }

    /**
     * The repository's nullable answer is returned as is, so callers must treat null apart from
     * false.
     */
    fun isSleepSoundCollected(timeMillis: Long): Boolean? = collectionRepository.isLocalCollectionChanged(timeMillis)

    fun collectionAddOrUpdate() {
        launch {
            // A null or empty prepared list ends the coroutine with no repository call; the job is
            // registered under the key collectionAddOrUpdate.
            val addOrUpdate = prepareCollectionAddOrUpdate()
            if (addOrUpdate.isNullOrEmpty()) return@launch
            collectionRepository.collectionAddOrUpdate(addOrUpdate).collect(CollectionAddOrUpdateCollector(this@CollectionViewModel))
        }.registerJob("collectionAddOrUpdate")
    }

    // 通过Id撤销收藏
    fun collectionCancelById(list: List<Long>, onSuccess: ()->Unit) = launch {
        // onSuccess is handed to the collector together with this view model rather than called
        // here.
        collectionRepository.collectionCancelById(list).collect(CancelCollectionByIdCollector(this@CollectionViewModel, onSuccess))
    }

    fun downloadSleepSound(files: List<String>) {
        launch {
            // Downloads run one at a time in a single coroutine, because each collect suspends
            // until its flow completes; an exception from one URL ends the loop and skips the
            // rest.
            files.forEach {
                collectionRepository.downloadSleepAudioWithUrl(it).collect(DownloadSleepSoundCollector())
            }
        }
    }

    // 获取分组
    fun getCollectionAudioGroup() = launch {
        collectionRepository.getCollectionAudioGroup().collect(GetCollectionAudioGroupCollector(this@CollectionViewModel))
    }

}
