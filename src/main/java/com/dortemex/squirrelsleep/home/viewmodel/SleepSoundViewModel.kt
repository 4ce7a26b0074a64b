/*
 * Holds one SimpleAudioPlayer for sleep sounds and forwards play, pause, resume, stop and release
 * to it. Every call uses a null-safe access, so each does nothing until ensurePlayer has created
 * the player. Assigning mediaPlayer or onMusicPlayOver re-registers the completion listener. On
 * completion, the listener clears playOverFlag on viewModelScope and then runs the callback.
 * updatePlayingAudioConfig polls the player position into playProgress. release cancels that poll,
 * drops the player and resets the state.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.home.media.SimpleAudioPlayer
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@HiltViewModel
class SleepSoundViewModel @Inject constructor() : BaseViewModel() {
    var mediaPlayer: SimpleAudioPlayer? = null
        set(value) {
            field = value
            // The listener reads onMusicPlayOver when playback completes, so a callback assigned
            // later is still the one that runs.
            field?.setOnCompletedListener {
                viewModelScope.launch {
                    LogUtils.e("播放完成")
                    playOverFlag = null
                    onMusicPlayOver()
                }
            }
        }

    var onMusicPlayOver: () -> Unit = {}
        set(value) {
            field = value
            // This covers a callback set after the player exists; if the callback is set first,
            // the mediaPlayer setter registers it.
            mediaPlayer?.setOnCompletedListener {
                viewModelScope.launch {
                    playOverFlag = null
                    value()
                }
            }
        }

    var configJob: Job? = null
    var currentPath: String? = ""
    var timerValue: Int? = null

    var playOverFlag: Boolean? = null

    /**
     * 音乐进度
     */
    val playProgress = MutableStateFlow<Long?>(null)

    fun stop() = mediaPlayer?.release()

    fun ensurePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = SimpleAudioPlayer(Utils.getApp())
        }
    }

    fun pause() = mediaPlayer?.pause()

    fun resume() = mediaPlayer?.resume()


    fun prepare(filePath: String) {
        mediaPlayer?.play(filePath)
    }

    fun release() {
        mediaPlayer?.release()
        configJob?.cancel()
        // Clearing the reference lets the next ensurePlayer build a fresh player.
        mediaPlayer = null
        configJob = null
        currentPath = null
        timerValue = null
        playOverFlag = null
        // Progress resets to 0 here, whereas it starts out as null.
        playProgress.value = 0L
    }

    fun play(path: String) = mediaPlayer?.playFromStart(path = path)


    fun updatePlayingAudioConfig() {
        configJob?.cancel()
        // Cancelling first keeps a single poller, which writes the position every 100 ms, or null
        // while there is no player.
        configJob = launch {
            while (coroutineContext.isActive) {
                playProgress.value = mediaPlayer?.getCurrentPosition()
                delay(100)
            }
        }
    }

}
