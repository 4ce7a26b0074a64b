/*
 * Fetches the playlist description of one audio group from the repository and exposes it as
 * read-only LiveData. loadAudioPageDataByGroupId collects the repository flow inside launch and
 * publishes each Success value that is a PlaylistDescModel, while Loading and Failure leave the
 * current value unchanged.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.home.model.PlaylistDescModel
import com.dortemex.squirrelsleep.home.repository.AudioPageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SoundFavoriteViewModel @Inject constructor(
    private val repository: AudioPageRepository
) : BaseViewModel() {

    /**
     * Only this class writes it, and observers read it through playlistDesc, so the last good
     * result stays until a newer one replaces it.
     */
    private var mutablePlaylistDesc = MutableLiveData<PlaylistDescModel>()
    val playlistDesc: LiveData<PlaylistDescModel> = mutablePlaylistDesc


    /**
     * Loads audio page data filtered by group ID.
     *
     * @param groupId ID of the audio group.
     */
    fun loadAudioPageDataByGroupId(groupId: Long) {
        launch {
            // collect the flow and handle the different API states
            repository.getAudioPageDataByGroup(groupId).collect { result ->
                when (result) {
                    is BaseResponseResult.Loading -> {
                    }

                    is BaseResponseResult.Success -> {
                        val playlistDescResult = result.value
                        // Success carries an untyped value, so its type is checked before storing,
                        // and assigning value directly requires the main thread.
                        if (playlistDescResult is PlaylistDescModel) {
                            mutablePlaylistDesc.value = playlistDescResult
                        } else {
                            ClassCastException()
                        }
                    }

                    is BaseResponseResult.Failure -> {
                    }
                }
            }
        }
    }
}
