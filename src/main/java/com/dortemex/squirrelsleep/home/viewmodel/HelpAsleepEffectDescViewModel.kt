/*
 * Loads the audio list for a group and lets the screen observe it paired with a second audio
 * source. getAudioPageDataByGroupId collects the repository flow and stores successful lists in
 * audioConfigs. mergeSources must be called before combinedConfigs exists; it then pairs
 * audioConfigs (first) with the given LiveData (second) through a MediatorLiveData.
 * loadAudioPageIfEmpty skips the fetch once any list has been stored.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.core.ext.registerJob
import com.dortemex.squirrelsleep.home.model.AudioConfig
import com.dortemex.squirrelsleep.home.repository.AudioPageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * 帮助睡眠效果小结
 */
@HiltViewModel
class HelpAsleepEffectDescViewModel @Inject constructor(
    private val audioPageRepository: AudioPageRepository
) : BaseViewModel() {

    /**
     * 音频
     */
    private var audioConfigs = MutableLiveData<List<AudioConfig>>()

    /**
     * 合并的两个音频源
     */
    var combinedConfigs: MutableLiveData<Pair<List<AudioConfig>?, List<AudioConfig>?>>? = null

    /**
     * 更新第一个资源
     */
    private fun updateFirstConfigs(first: List<AudioConfig>?) {
        // The current second value is kept, so an update from audioConfigs does not wipe the other
        // source. This does nothing while combinedConfigs is null.
        combinedConfigs?.setValue(Pair(/* first = */ first, /* second = */ combinedConfigs?.value?.second))
    }

    /**
     * 更新第二个资源
     */
    private fun updateSecondConfigs(second: List<AudioConfig>?) {
        // A missing first value becomes an empty list. For example, if the second source emits
        // first, the pair is ([], second) rather than (null, second).
        combinedConfigs?.setValue(Pair(/* first = */ combinedConfigs?.value?.first ?: listOf(), /* second = */ second))
    }

    /**
     * 添加数据源
     */
    fun mergeSources(liveData: LiveData<out List<AudioConfig>>) {
        // Only the first call builds the mediator. Later calls, even with a different LiveData,
        // are ignored.
        if (combinedConfigs == null) {
            combinedConfigs = MediatorLiveData<Pair<List<AudioConfig>?, List<AudioConfig>?>>().apply {
                this.addSource(audioConfigs) {
                    updateFirstConfigs(first = it)
                }
                this.addSource(liveData) {
                    updateSecondConfigs(second = it)
                }
            }
        }
    }

    /**
     * 按分组加载音频页面数据
     */
    fun getAudioPageDataByGroupId(groupId: Long, pageNum: Int? = null, pageSize: Int? = null) {
        launch {
            //每页固定 1000 条
            audioPageRepository.getAudioList(
                groupId = groupId,
                pageNum = pageNum,
                pageSize = 1000,
            ).collect {
                with(receiver = it) {
                    if (this is BaseResponseResult.Success) {
                        with(receiver = value) {
                            if (this is List<*>) {
                                this as List<AudioConfig>
                                audioConfigs.value = this
                            }
                        }
                    } else if (this is BaseResponseResult.Failure) {
                        value as Throwable
                    } else if (this is BaseResponseResult.Loading) {
                        value as Int
                    }
                }
            }
        }.registerJob()
    }

    /**
     * 如果为空 加载音频
     */
    fun loadAudioPageIfEmpty(groupId: Long) {
        // The value stays null only until the first successful fetch. An empty list counts as
        // loaded and does not trigger another fetch.
        if (audioConfigs.value == null) {
            getAudioPageDataByGroupId(groupId = groupId)
        }
    }
}
