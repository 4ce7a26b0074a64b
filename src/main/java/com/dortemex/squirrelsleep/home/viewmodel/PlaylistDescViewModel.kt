/*
 * Loads a playlist description for one group from AudioPageRepository and exposes it through
 * read-only LiveData. getAudioPageDataByGroupId collects the repository flow in a coroutine. Each
 * Success carrying a PlaylistDescModel goes into mutableData. A Failure, or a Success with another
 * payload type, shows a short toast and stores PlaylistDescModel.ERROR. Loading results change
 * nothing. loadGroupIfEmpty wraps that fetch so it runs only while no value has been set.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.core.ext.registerJob
import com.dortemex.squirrelsleep.home.model.PlaylistDescModel
import com.dortemex.squirrelsleep.home.repository.AudioPageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class PlaylistDescViewModel @Inject constructor(private val audioPageRepository: AudioPageRepository) :
    BaseViewModel() {

    private var mutableData = MutableLiveData<PlaylistDescModel>()
    val data: LiveData<PlaylistDescModel> = mutableData

    fun getAudioPageDataByGroupId(groupId: Long) {
        launch {
            audioPageRepository.getAudioPageDataByGroup(groupId = groupId).collect {
                when (it) {
                    is BaseResponseResult.Failure -> {
                        ToastUtils.showShort((it.value as Throwable).message)
                        // Storing ERROR instead of leaving null means loadGroupIfEmpty will not
                        // retry after a failure.
                        mutableData.value = PlaylistDescModel.ERROR
                    }

                    is BaseResponseResult.Loading -> {
                        // 加载进度应为 Int
                    }
                    is BaseResponseResult.Success -> {
                        // The payload type is checked before the cast, so an unexpected type
                        // becomes ERROR rather than a crash.
                        if (it.value is PlaylistDescModel) {
                            mutableData.value = it.value as PlaylistDescModel
                        } else {
                            ToastUtils.showShort(ClassCastException().message)
                            mutableData.value = PlaylistDescModel.ERROR
                        }

                    }
                }

            }
        }.registerJob()
    }

    fun loadGroupIfEmpty(gid: Long) {
        // -1 means no group, so nothing is loaded.
        if(gid == -1L) {
            return
        }

        // Any earlier value, ERROR included, blocks a new request; call getAudioPageDataByGroupId
        // directly to reload.
        if (mutableData.value == null) {
            getAudioPageDataByGroupId(gid)
        }
    }

}
