/*
 * Loads the audio items of one group from the repository and exposes them as LiveData. The load
 * path starts a coroutine that collects repository results and publishes only successful lists.
 * The guard path skips a group id of -1 and skips loading once data has arrived.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.core.ext.registerJob
import com.dortemex.squirrelsleep.home.model.AudioPageData
import com.dortemex.squirrelsleep.home.repository.AudioPageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class HelpAsleepMusicDescViewModel @Inject constructor(
    private val repository: AudioPageRepository
) : BaseViewModel() {

    private val mutablePageData = MutableLiveData<List<AudioPageData>>()
    /**
     * Read-only view of mutablePageData. It stays null until the first Success list arrives.
     */
    val pageData: LiveData<List<AudioPageData>> = mutablePageData

    fun getAudioPageDataByGroupId(groupId: Long, pageNum: Int? = null, pageSize: Int? = null) {
        launch {
            // Every Success emission replaces the previous list rather than appending to it.
            repository.getAudioGroupList(groupId, pageNum, 1000).collect{ s ->
                when(s) {
                    is BaseResponseResult.Success<*> -> {
                        if (s.value is List<*>) {
                            mutablePageData.value = s.value as List<AudioPageData>
                        } else {
                            ClassCastException()
                        }
                    }
                    is BaseResponseResult.Failure -> {
                    }
                    is BaseResponseResult.Loading -> {
                    }
                }
            }
        }.registerJob()
    }

    fun loadPagesIfAbsent(groupId: Long) {
        if (groupId == -1L) {
            return
        }
        // Only null counts as absent, so an empty list already published prevents another request.
        if (pageData.value == null) {
            getAudioPageDataByGroupId(groupId)
        }
    }
}
