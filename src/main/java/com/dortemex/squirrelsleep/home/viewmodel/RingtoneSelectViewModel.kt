/*
 * Backs a ringtone picker: it loads pages of ring items from the repository, downloads a chosen
 * ring to a local path through the same repository, and plays it with one SimpleAudioPlayer. The
 * current selection is a (path, title) pair, and each of the three combined flows pairs it with
 * the item list, the polled position or the playing flag, so the UI can mark the selected row.
 * While audio plays, one polling job mirrors the player's position and playing state into
 * StateFlows. stopPlayback and onCleared cancel that job, and onCleared also releases the player.
 * Loads and downloads report through BaseResponseResult: failures become short toasts and Loading
 * is ignored.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.core.ext.registerJob
import com.dortemex.squirrelsleep.home.media.SimpleAudioPlayer
import com.dortemex.squirrelsleep.home.model.DataAlarm
import com.dortemex.squirrelsleep.home.model.RingSelectItemBean
import com.dortemex.squirrelsleep.home.repository.AudioPageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine

@HiltViewModel
class RingtoneSelectViewModel @Inject constructor(
    private val audioPageRepository: AudioPageRepository,
) : BaseViewModel() {

    private val ringSelectItems = MutableStateFlow<List<RingSelectItemBean>>(emptyList())
    /**
     * first is a local file path (from a download or alarm.alarmMusic) and second is the title. It
     * stays null until something is selected. The play methods compare first with the downloaded
     * path to choose between starting a new file and acting on the current one.
     */
    private val selectedAudio = MutableStateFlow<Pair<String, String>?>(null)
    val selectedAudioState: StateFlow<Pair<String, String>?> = selectedAudio
    /**
     * Stays null until the first play. It is reset to 0 when a new file starts and is then
     * refreshed by the polling job.
     */
    private val playPosition = MutableStateFlow<Long?>(null)
    private val isPlaying = MutableStateFlow<Boolean>(false)

    /**
     * Both sources are StateFlows with initial values, so this emits at once with an empty list
     * and null, then again whenever either source changes.
     */
    val ringtoneSelectItemsLiveDate = combine(ringSelectItems, selectedAudio) { items, selected ->
        items to selected
    }

    val playSelectMusicStateFlow = combine(selectedAudio, playPosition) { selected, position ->
        selected to position
    }

    val soundMusicPlayingState = combine(selectedAudio, isPlaying) { selected, playing ->
        selected to playing
    }

    var audioPlayer = SimpleAudioPlayer(Utils.getApp())

    /**
     * A non-null value means polling has been scheduled. cancelPlayingUpdates clears it so the
     * next updatePlayingAudioConfig starts a fresh loop.
     */
    var playingJob: Job? = null
    private fun cancelPlayingUpdates() {
        playingJob?.cancel()
        playingJob = null
    }

    // Polls the player every 300 ms to publish position and playing state.
    @Synchronized
    private fun updatePlayingAudioConfig() {
        runCatching {
            // Keeps a running poll instead of starting a second one. @Synchronized stops two
            // callers from both getting past this check at the same moment.
            if (playingJob?.isActive == true && !playingJob?.isCancelled!!) {
                return
            }
        }
        playingJob?.cancel()
        playingJob = launch {
            // The loop ends only when the job is cancelled, and delay is also a cancellation
            // point.
            while (coroutineContext.isActive) {
                playPosition.value = audioPlayer.getCurrentPosition()
                isPlaying.value = audioPlayer.isPlaying()
                delay(300)
            }
        }
    }


    /**
     * Each successful result replaces the whole item list with the page it returns rather than
     * appending to it.
     */
    fun getAudioRingData(pageNum: Int, pageSize: Int) {
        launch {
            audioPageRepository.getRingDataList(pageNum, pageSize)
                .collect { result ->
                    when (result) {
                        is BaseResponseResult.Success -> {
                            if (result.value is List<*>) {
                                ringSelectItems.value = result.value as List<RingSelectItemBean>
                            } else {
                                ToastUtils.showShort(ClassCastException().message ?: "")
                            }
                        }

                        is BaseResponseResult.Failure -> {
                            ToastUtils.showShort((result.value as Throwable).message ?: "")
                        }

                        is BaseResponseResult.Loading -> {

                        }
                    }
                }
        }
    }

    /** Selects the alarm's own ringtone (its file path and title), if it has one. */
    fun applyAlarm(alarm: DataAlarm) {
        // An empty alarmMusic leaves any existing selection unchanged.
        if (alarm.alarmMusic.isNotEmpty()) selectedAudio.value = alarm.alarmMusic to alarm.alarmMusicTitle
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the polling loop before the player is released, so the loop no longer queries it.
        playingJob?.cancel()
        audioPlayer.release()
    }

    /**
     * Pauses rather than stops, so resume continues from the same position. isPlaying is cleared
     * here because polling has ended and will not report the change.
     */
    fun stopPlayback() {
        audioPlayer.pause()
        cancelPlayingUpdates()
        isPlaying.value = false
    }

    /**
     * Toggle behaviour: tapping A with nothing selected downloads A and plays it from 0. Tapping A
     * again while it plays pauses it, and a third tap resumes it. Tapping B while A plays starts B
     * from the start and selects B.
     */
    fun tryPlayOrPauseAudioFile(audioId: Long, audioUrl: String, audioTitle: String) {
        launch {
            audioPageRepository.downloadUrl(audioId, audioUrl, "ring")
                .collect { result ->
                    when (result) {
                        is BaseResponseResult.Success -> {
                            if (result.value !is String?) {
                                ToastUtils.showShort(ClassCastException().message ?: "")
                                return@collect
                            }
                            val targetPath = result.value as String?

                            if (selectedAudio.value?.first != targetPath) {
                                // Polling starts before play, so position updates follow the new
                                // file from its start.
                                updatePlayingAudioConfig()
                                audioPlayer.play(targetPath!!)
                                playPosition.value = 0L
                                // The selection changes only after play has been called, so the
                                // combined flows see the new path together with position 0.
                                selectedAudio.value = targetPath to audioTitle
                            } else {
                                if (audioPlayer.isPlaying()) {
                                    stopPlayback()      // 就地暂停
                                } else {
                                    updatePlayingAudioConfig()
                                    audioPlayer.resume()  // 从当前位置继续
                                }
                            }

                        }

                        is BaseResponseResult.Failure -> {
                            ToastUtils.showShort((result.value as Throwable).message ?: "")
                        }

                        is BaseResponseResult.Loading -> {

                        }
                    }
                }
        }.registerJob()
    }

    /**
     * Unlike the toggle, this never pauses. A different file starts from 0, the same file resumes,
     * and polling is started or kept in both cases.
     */
    fun tryReplayAudioFile(audioId: Long, audioUrl: String, audioTitle: String) {
        launch {
            audioPageRepository.downloadUrl(audioId, audioUrl, "ring")
                .collect { result ->
                    when (result) {
                        is BaseResponseResult.Success -> {
                            if (result.value !is String?) {
                                ToastUtils.showShort(ClassCastException().message ?: "")
                                return@collect
                            }
                            val targetPath = result.value as String?
                            updatePlayingAudioConfig()
                            if (selectedAudio.value?.first != targetPath) {
                                audioPlayer.play(targetPath!!)
                                playPosition.value = 0L
                                selectedAudio.value = targetPath to audioTitle
                            } else audioPlayer.resume()
                        }

                        is BaseResponseResult.Failure -> {
                            ToastUtils.showShort((result.value as Throwable).message ?: "")
                        }

                        is BaseResponseResult.Loading -> {

                        }
                    }
                }
        }.registerJob()
    }
}
