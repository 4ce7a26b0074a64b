/*
 * Drives audio playback from the UI and hands each queue to MediaManager. It keeps two kinds of
 * queue: an indexed playlist in playlistWithIndex, and a mix list in currentPlaylist that addAudio
 * caps at six. Most queue changes end in applyPlayState. A true call clears the paused flag,
 * ensures a 500 ms polling job that copies MediaManager's current index, item and playing flag
 * into the state flows, and registers an error callback; a false call runs stopPlayback, which
 * resets all of that and releases audio focus. Mix changes are written as per-user JSON history in
 * MMKV through saveHistory. A sleep timer started by setShutDownTime counts down once playback
 * begins and stops playback at zero, and progressState turns its values into a progress triple.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import android.media.AudioManager
import android.os.Build
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.MMKVMapValueAdapterDelegate
import com.dortemex.squirrelsleep.core.ext.MMKVStringDelegate
import com.dortemex.squirrelsleep.core.ext.getAudioManager
import com.dortemex.squirrelsleep.core.ext.registerJob
import com.dortemex.squirrelsleep.core.network.config_moshi.listType
import com.dortemex.squirrelsleep.core.network.config_moshi.mapType
import com.dortemex.squirrelsleep.core.network.config_moshi.moshi
import com.dortemex.squirrelsleep.home.callback.IPlayerOnErrorCallback
import com.dortemex.squirrelsleep.home.media.MediaManager
import com.dortemex.squirrelsleep.home.media.focus.AudioFocusManager
import com.dortemex.squirrelsleep.home.model.AudioConfig
import com.dortemex.squirrelsleep.home.model.AudioEffectPlayHistory
import com.dortemex.squirrelsleep.home.model.Sound
import com.squareup.moshi.JsonDataException
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.isActive

@HiltViewModel
class MusicPlayViewModel @Inject constructor() : BaseViewModel() {

    @Volatile
    var loopJob: Job? = null
    /**
     * Last history entry written by saveHistory in this ViewModel instance. The next save with
     * replacement removes it from the stored list, so it lives only in memory and is null again
     * after the ViewModel is recreated.
     */
    var lastPlayHistory: AudioEffectPlayHistory? = null
    /**
     * Set by pausePlayback and stopPlayback, and cleared by resumePlayback and
     * applyPlayState(true). The focus callbacks resume only while it is false, so regaining focus
     * does not undo a user pause.
     */
    var paused = false

    /**
     * Playlist mode: first is the index to play and second is the list, while null means no
     * playlist. moveToAudio, removeAudio and playPlaylist replace the pair rather than change it.
     */
    private var playlistWithIndex = MutableLiveData<Pair<Int, List<AudioConfig>>>()
    val playlistWithIndexLive: LiveData<Pair<Int, List<AudioConfig>>> = playlistWithIndex

    /**
     * Mix mode list. addAudio and removeMixAudio change the list held here in place before posting
     * it again, so anyone holding the previous value sees the change at once.
     */
    private var currentPlaylist = MutableLiveData<MutableList<AudioConfig>>()
    val currentPlaylistLive: LiveData<MutableList<AudioConfig>> = currentPlaylist

    /**
     * Besides -1, type 1 is set by playPlaylist, and type 2 by updatePlaylistInfo, playSounds and
     * playAudios.
     */
    var notifyMessage = MutableLiveData<Pair<Int, String>>() // 提示类型与歌单标题，-1 为无提示
    val currentSound = MutableStateFlow<AudioConfig?>(null)
    /**
     * Pair of MediaManager.getCurrentIndex() and the current config, refreshed by the polling
     * loop. (0, null) is the empty state that stopPlayback restores.
     */
    val currentIndexAndSound = MutableStateFlow<Pair<Int, AudioConfig?>>(Pair(0, null))

    /**
     * Mirrors MediaManager.isPlaying() at each poll. soundPlayingState combines it with
     * currentIndexAndSound and emits whenever either changes, and setShutDownTime waits on it
     * before counting down.
     */
    val playingState = MutableStateFlow(false)

    /**
     * 当前播放序号、音频与播放状态的组合流
     */
    val soundPlayingState: Flow<Pair<Pair<Int, AudioConfig?>, Boolean>> =
        combine(currentIndexAndSound, playingState) { playingSoundPair, isPlaying ->
            return@combine Pair(playingSoundPair, isPlaying)
        }
    /**
     * Cap used by addAudio, which drops the oldest entry once six are held.
     */
    private val maxSoundCount = 6
    /**
     * Id of the playlist the mix came from. addAudio, removeMixAudio and playAudios clear it
     * through resetPlaylistId.
     */
    var playlistId = MutableStateFlow<Long?>(null) // 歌单Id
    /**
     * MMKV-backed JSON of a map from user id to that user's play history list, which saveHistory
     * reads and rewrites in full.
     */
    var audioEffectHistory: String by MMKVStringDelegate("_audio_effect_play_history_")
    /**
     * Per-user counter of how often playMix has shown its overlay notice, keyed by the user id as
     * a string (an empty string when there is no user).
     */
    var mixCountStorage = MMKVMapValueAdapterDelegate<Int>(
        "_toast__notify_custom_mix_", moshi.adapter(mapType(String::class.java, Int::class.javaObjectType))
    )

    /**
     * -1 also means no timer, and the polling loop treats -2 as "stop once the current track
     * ends".
     */
    private var shutDownCountdown = MutableLiveData(-1) // 倒计时剩余秒数
    private var shutDownTime = MutableLiveData(-1) // 倒计时秒数
    val shutDownCountdownLive: LiveData<Int> = shutDownCountdown

    /**
     * Replaced in init by a MediatorLiveData, so this initial Triple is never observed.
     */
    var progressState: MutableLiveData<Triple<Int, Int, Int>> = MutableLiveData(Triple(0, 0, 0))

    init {
        // 三元组依次为：剩余秒数、剩余百分比（总时长无效时为 -1）、总秒数
        progressState = MediatorLiveData<Triple<Int, Int, Int>>().apply {
            // A new total restarts the triple with the full value as remaining and 0 percent; for
            // example, 30 minutes gives (1800, 0, 1800).
            addSource(shutDownTime) { total ->
                progressState.value = Triple(
                    total, 0, total
                )
            }
            addSource(shutDownCountdown) { cur ->
                val third = progressState.value?.third
                // Percent is remaining over the stored total, so 900 left of 1800 gives 50. A
                // total of -1 (no timer) or 0 yields -1 instead of dividing by zero or by a
                // negative.
                val percent = if (third == null || third <= 0) -1 else cur * 100 / progressState.value!!.third
                progressState.value = Triple(cur, percent, progressState.value?.third ?: 0)
            }
        }
    }

    /**
     * Called on each applyPlayState(true), which hands MediaManager a fresh ErrorCallback every
     * time.
     */
    private fun registerErrorCallback() {
        MediaManager.setErrorCallback(ErrorCallback())
    }


    /**
     * Any loss of focus, ducking included, pauses MediaManager without touching paused, so a
     * focus-caused pause resumes automatically on regain. A user pause does not, because regain
     * resumes only while paused is false.
     */
    private val audioFocusManager = object : AudioFocusManager(Utils.getApp()) {
        override fun onFocusGained() {
            LogUtils.e("onFocusGain")
            if (!paused) MediaManager.resume()
        }

        override fun onFocusResumed() {
            LogUtils.e("onFocusGainFromFocusLossTransient")
            if (!paused) MediaManager.resume()
        }

        override fun onFocusLost() {
            LogUtils.e("onFocusLoss")
            MediaManager.pause()
        }

        override fun onTransientLoss() {
            LogUtils.e("onFocusLossTransient")
            MediaManager.pause()
        }

        override fun onDuck() {
            LogUtils.e("onFocusLossTransientCanDuck")
            MediaManager.pause()
        }
    }

    /**
     * Starts polling unless a live job exists. runCatching wraps only the check, and because
     * runCatching is inline, the return inside it leaves ensureLoopJob. A finished or cancelled
     * job is cancelled again and then replaced.
     */
    @Synchronized
    fun ensureLoopJob() {
        runCatching {
            if (loopJob != null && loopJob!!.isActive && !loopJob!!.isCancelled) {
                return
            }
        }
        loopJob?.cancel()
        initLoopJob()
    }

    /**
     * 已有轮询任务不再运行时重新启动
     */
    @Synchronized
    fun restartLoopJobIfStopped() {
        // Unlike ensureLoopJob, this does nothing when loopJob is null, so after stopPlayback only
        // ensureLoopJob starts the loop again.
        if (loopJob != null) {
            if (loopJob!!.isActive && !loopJob!!.isCancelled && !loopJob!!.isCompleted) {
                return
            }
            loopJob?.cancel()
            initLoopJob()
        }
    }

    fun cancelLoopJob() {
        // Does not clear loopJob; stopPlayback nulls it right after calling this.
        loopJob?.cancel()
    }

    private fun initLoopJob() {
        // Seeds the flows synchronously so collectors see the current state without waiting for
        // the first 500 ms tick.
        currentSound.value = MediaManager.getCurrentConfig()
        currentIndexAndSound.value = Pair(MediaManager.getCurrentIndex(), MediaManager.getCurrentConfig())
        playingState.value = MediaManager.isPlaying()
        loopJob = launch {
            while (coroutineContext.isActive) {
                // Snapshot from the previous tick, compared below to detect the end of a track.
                val before = currentIndexAndSound.value
                currentSound.value = MediaManager.getCurrentConfig()
                currentIndexAndSound.value = Pair(MediaManager.getCurrentIndex(), MediaManager.getCurrentConfig())
                playingState.value = MediaManager.isPlaying()
                // 播完关闭 (-2): playback stops once the playing track has ended, that is when
                // another one begins or it starts over from its last seconds.
                val (position, sound) = currentIndexAndSound.value
                // && binds before ||, so this is true in two cases. One is a different audioId,
                // including the item becoming null. The other is the same item whose first value
                // went backwards after exceeding duration*1000-1500. With duration 180, a previous
                // value of 179000 and a current one of 200 counts as ended, while a previous 90000
                // and a current 200 does not.
                val ended = before.second != null && (sound?.audioId != before.second?.audioId ||
                    position < before.first && before.first > before.second!!.duration * 1000 - 1500)
                // Resets the countdown to -1 before stopping, so this stop fires only once.
                if (shutDownCountdown.value == -2 && ended) {
                    shutDownCountdown.value = -1
                    applyPlayState(false)
                }
                delay(500)
            }
        }
    }

    /**
     * 切换到播放音乐
     */
    fun moveToAudio(audio: AudioConfig) {
        // No-op without a playlist or when the audio is not in it; otherwise only the index
        // changes, matched by audioId.
        val value = playlistWithIndex.value ?: return
        val data = value.second
        val index = data.indexOfFirst {
            it.audioId == audio.audioId
        }
        if (index != -1) {
            playlistWithIndex.value = Pair(index, data)
        }
    }

    /**
     * Tags the current mix with a playlist id and a type-2 notice without touching the queue.
     */
    fun updatePlaylistInfo(id: Long, title: String) {
        playlistId.value = id
        notifyMessage.value = Pair(2, title)
    }

    /**
     * Replaces the mix with the given sounds and stops playback when the list is empty. first
     * records whether the mix was empty before: a new mix appends a history entry, while an
     * existing one has its last entry replaced.
     */
    fun playSounds(list: List<Sound>, playlistId: Long, title: String = "") {
        notifyMessage.value = Pair(2, title)
        this.playlistId.value = playlistId
        val first = currentPlaylist.value.isNullOrEmpty()
        currentPlaylist.value = list.map {
            AudioConfig("", it.audioId, 0, 2, it.audioOssUrl, "", 0, 0,
                it.iconUrl, 0, "", it.title, it.vipFlag).apply { soundVolume = it.volumn }
        }.toMutableList()
        // setValue above is synchronous, so this reads the list just built.
        currentPlaylistLive.value?.let {
            saveHistory(it, !first, title)
        }
        applyPlayState(list.isNotEmpty())
    }

    /**
     * index must be within audioConfigs, because audioConfigs[index] is read. The method clears
     * the mix and playlist id, then calls playIndex only when the chosen item's audioId differs
     * from the current one, so choosing the playing item keeps it going.
     */
    fun playAudioAt(audioConfigs: List<AudioConfig>, index: Int) {
        audioFocusManager.requestGainFocus()
        currentPlaylist.value = mutableListOf()
        playlistId.value = null
        MediaManager.run soundPool@{
            setPlayMode(MediaManager.MODE_REPEAT_ALL)
            setPlaylist(audioConfigs)
            Utils.getApp().getAudioManager()?.let {
                if (it.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    ToastUtils.showShort("检测到当前无声音，请检查声音设置")
                }
            }
            val current = currentSound.value
            if (current == null || audioConfigs[index].audioId != current.audioId) {
                playIndex(index)
            }
        }

    }

    /**
     * 播放混音
     */
    fun playMix(list: List<AudioConfig>) {
        // Leaves playlist mode, then hands the list to MediaManager in repeat-all mode.
        playlistWithIndex.value = null
        audioFocusManager.requestGainFocus()
        MediaManager.run soundPool@{
            setPlayMode(MediaManager.MODE_REPEAT_ALL)
            setPlaylist(list)
            if (list.size >= 2) {
                // For mixes of two or more items, the notice shows while the per-user count is 0,
                // 1 or 2, which is three times. Those calls return from playMix here and skip the
                // silent-volume warning below.
                if ((mixCountStorage.get((UserConstants.userData?.userId ?: "").toString()) ?: 0) <= 2) {
                    ToastUtils.showShort("已叠加混音播放")
                    mixCountStorage.set(
                        (UserConstants.userData?.userId ?: "").toString(),
                        (mixCountStorage.get((UserConstants.userData?.userId ?: "").toString()) ?: 0) + 1
                    )
                    return
                }
            }
            Utils.getApp().getAudioManager()?.let {
                if (it.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    ToastUtils.showShort("检测到当前无声音，请检查声音设置")
                }
            }
        }

    }

    /**
     * @param checkEmpty 为 false 时，若移除后没有非会员音频则清空列表
     */
    fun removeAudio(audio: AudioConfig, checkEmpty: Boolean = true) {
        // Removes the first item matching audioId. Values are posted, so right after this returns
        // playlistWithIndex.value still holds the old pair.
        val value = playlistWithIndex.value ?: return
        val data = value.second
        val index = data.indexOfFirst {
            it.audioId == audio.audioId
        }
        if (index != -1) {
            val remove = value
            // Removing the only item ends playlist mode and stops playback.
            if (data.size <= 1) {
                playlistWithIndex.postValue(null)
                applyPlayState(false)
            } else {
                playlistWithIndex.postValue(run result@{
                    // With checkEmpty false, the playlist is cleared and playback stops when no
                    // remaining item has vipFlag 0.
                    if (!checkEmpty) {
                        val soundList = (remove.second.filter { it.audioId != audio.audioId })
                        soundList.firstOrNull { it.vipFlag == 0 } ?: run {
                            applyPlayState(false)
                            return@result null
                        }
                    }
                    // If the removed item is at or after the current index, the index stays and
                    // wraps by the shorter size; otherwise it shifts down by one. With size 4:
                    // current 2, remove 2 gives 2 (the old next item); current 3, remove 3 gives
                    // 0; current 3, remove 1 gives 2.
                    val curIndex = if (remove.first <= index) remove.first % (remove.second.size - 1)
                    else remove.first - 1
                    val list = remove.second.toMutableList()
                    list.removeAt(index)
                    applyPlayState(list.isNotEmpty() && curIndex in list.indices)
                    return@result Pair(curIndex, list)
                })
            }
        }
    }

    /**
     * 音频类型为 2 时重置歌单并重新设置播放列表
     */
    fun handleAudioType(audio: AudioConfig) {
        // Only audioType 2 is handled; any other type does nothing.
        when (audio.audioType) {
            2 -> {
                resetPlaylistId(null)
                MediaManager.setPlaylist(currentPlaylistLive.value)
            }
        }
    }

    /**
     * A null id clears unconditionally, while a given id clears only if it is the current one.
     * Clearing also sets the no-notice message.
     */
    fun resetPlaylistId(id: Long? = null) {
        if (id == null || playlistId.value == id) {
            playlistId.value = null
            notifyMessage.value = Pair(-1, "")
        }
    }

    /**
     * Records data as a new history entry for the current user. When any is true, the method first
     * removes lastPlayHistory from the stored list, so editing a mix replaces its previous entry
     * instead of adding another.
     */
    private fun saveHistory(data: List<AudioConfig>, any: Boolean, tagName: String = "") {
        runCatching {
            val name = mapType(
                Long::class.javaObjectType, listType(AudioEffectPlayHistory::class.java)
            )
            val mutableMapOf: MutableMap<Long, MutableList<AudioEffectPlayHistory>> =
                if (audioEffectHistory.isEmpty()) mutableMapOf() else moshi.adapter<Map<Long, MutableList<AudioEffectPlayHistory>>>(name).fromJson(audioEffectHistory)!!.toMutableMap()
            // userData being null throws here. runCatching absorbs it, so nothing is saved.
            when (val history = mutableMapOf[UserConstants.userData!!.userId]) {
                null -> {
                    // The first entry for this user starts a one-item list.
                    lastPlayHistory = AudioEffectPlayHistory(
                        System.currentTimeMillis(),
                        data.toList(),
                        tagName
                    )
                    mutableMapOf[UserConstants.userData?.userId ?: -1L] =
                        mutableListOf<AudioEffectPlayHistory>(lastPlayHistory!!)
                }

                else -> {
                    val userId = UserConstants.userData!!.userId
                    // Works on a copy of the decoded list, then puts the copy back under the user
                    // id.
                    val replicaHistory = history.toMutableList()
                    history.sortedByDescending {
                        it.playTime
                    }

                    // 替换上一次记录的播放历史
                    if (any) {
                        lastPlayHistory?.let {
                            // removeIf drops every equal entry. The pre-N branch removes only the
                            // last one and is wrapped in runCatching, because indexOfLast gives -1
                            // when nothing matches and removeAt(-1) throws.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                replicaHistory.removeIf { it == lastPlayHistory }
                            } else runCatching {
                                replicaHistory.removeAt(replicaHistory.indexOfLast { it == lastPlayHistory })
                            }
                        }
                    }

                    lastPlayHistory = AudioEffectPlayHistory(
                        System.currentTimeMillis(),
                        data.toList(),
                        tagName
                    )
                    replicaHistory.add(lastPlayHistory!!)
                    mutableMapOf[userId] = replicaHistory
                }
            }; mutableMapOf
        }.onSuccess {
            // The whole map is written back through a raw Map adapter.
            audioEffectHistory = moshi.adapter(Map::class.java).toJson(it)
        }.onFailure {
            LogUtils.e(it.stackTraceToString())
            // A JsonDataException means the stored JSON does not fit the expected shape, so it is
            // discarded and the next save starts fresh. Any other failure leaves the store as it
            // was.
            if (it is JsonDataException) {
                audioEffectHistory = ""
            }
        }
    }

    private fun isVip() = UserConstants.userData?.vipLevel == 1

    /**
     * 手动添加播放项，允许重复添加，超过上限时移除最早的一项
     */
    fun addAudio(audioConfig: AudioConfig) {
        // Manual edits detach the mix from its playlist first.
        resetPlaylistId(null)
        val curSource = currentPlaylistLive.value ?: mutableListOf()
        // At the cap, the oldest entry at index 0 is dropped before appending, so the list stays
        // at six.
        if (curSource.size < maxSoundCount) {
            curSource.add(audioConfig)
        } else {
            curSource.removeAt(0)
            curSource.add(audioConfig)
        }
        // When a list existed, first is the same list as curSource and has already grown by one,
        // so size > 1 means the mix had an entry before and the last history entry is replaced;
        // for example, 1 item before and 2 now means replace. With no prior list, nothing is
        // saved.
        val first = currentPlaylist.value
        if (first != null) {
            saveHistory(curSource, first.size > 1)
        }
        currentPlaylist.postValue(curSource)
        applyPlayState(curSource.isNotEmpty())
    }

    /**
     * Enters playlist mode. Playback starts only when pos indexes into the list; otherwise
     * stopPlayback runs.
     */
    fun playPlaylist(audioConfigs: List<AudioConfig>, pos: Int, title: String = "") {
        notifyMessage.value = Pair(1, title)
        playlistWithIndex.value = Pair(pos, audioConfigs)
        applyPlayState(audioConfigs.isNotEmpty() && pos in audioConfigs.indices)
    }

    fun playAudios(audios: List<AudioConfig>, title: String = "") {
        if (audios.isNotEmpty()) {
            // Replaces the last history entry only when a mix was already set.
            saveHistory(audios, !currentPlaylist.value.isNullOrEmpty(), title)
        }
        currentPlaylist.postValue(audios.toMutableList())
        // resetPlaylistId sets a -1 notice, so the type-2 notice must be set after it.
        resetPlaylistId(null)
        notifyMessage.value = Pair(2, title)
        applyPlayState(audios.isNotEmpty())
    }

    /**
     * stopPlayback also sets the value synchronously, and this posted empty list arrives
     * afterwards.
     */
    fun clearPlaylist() {
        currentPlaylist.postValue(mutableListOf())
        applyPlayState(false)
    }

    /**
     * 从当前播放列表中移除指定音频
     */
    fun removeMixAudio(audioConfig: AudioConfig) {
        // Removes entries by audioId. History is saved only when something remains, and an empty
        // mix stops playback.
        resetPlaylistId(null)
        val curSource = currentPlaylistLive.value ?: mutableListOf()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            curSource.firstOrNull { it.audioId == audioConfig.audioId }?.let {
                curSource.remove(it)
            }
        } else {
            curSource.removeIf { it.audioId == audioConfig.audioId }
        }
        if (curSource.isNotEmpty()) {
            saveHistory(curSource, true)
        }
        currentPlaylist.postValue(curSource)
        applyPlayState(curSource.isNotEmpty())
    }


    /**
     * true readies the polling loop, the error callback and the unpaused state; false runs a full
     * stopPlayback.
     */
    private fun applyPlayState(advise: Boolean) {
        if (advise) {
            paused = false
            ensureLoopJob()
            registerErrorCallback()
        } else {
            stopPlayback()
        }
    }

    /**
     * Any reported error shows a toast with the message and runs stopAfterError, which clears the
     * timer and stops playback.
     */
    private inner class ErrorCallback : IPlayerOnErrorCallback.Stub() {
        override fun onError(what: Int, msg: String?) {
            LogUtils.eTag("播放失败", " $what $msg ")
            ToastUtils.showShort("播放失败:${msg}")
            stopAfterError()
        }
    }

    /**
     * 设置播放模式
     */
    fun setPlayMode(mode: Int) {
        MediaManager.setPlayMode(mode)
    }

    /**
     * 跳转播放进度
     */
    fun seekTo(progress: Long) {
        MediaManager.seekTo(progress)
    }

    /**
     * 获取当前播放模式
     */
    fun getPlayMode(): Int {
        return MediaManager.getPlayMode()
    }

    /**
     * 暂停
     */
    fun pausePlayback() {
        // Setting paused keeps the focus callbacks from resuming this pause.
        paused = true
        MediaManager.pause()
    }

    /**
     * 从暂停处继续播放
     */
    fun resumePlayback() {
        paused = false
        MediaManager.resume()
    }

    /**
     * 发生错误后取消定时并停止播放
     */
    fun stopAfterError() {
        // setShutDownTime(-1) sets both timer values to -1, and its flow emits only success(-1),
        // which does not trigger another stop.
        setShutDownTime(-1)
        stopPlayback()
    }

    /**
     * 停止播放并清空播放状态
     */
    fun stopPlayback() {
        // Resets every flow and LiveData to its empty state, releases focus, and nulls loopJob so
        // restartLoopJobIfStopped stays idle until ensureLoopJob runs again.
        currentIndexAndSound.value = Pair(0, null)
        playingState.value = false
        currentSound.value = null
        paused = true
        currentPlaylist.value = mutableListOf()
        notifyMessage.value = Pair(-1, "")
        playlistWithIndex.value = null
        audioFocusManager.abandonFocus()
        cancelLoopJob()
        loopJob = null
        MediaManager.stop()
    }

    /**
     * 设置定时关闭功能
     *
     */
    fun setShutDownTime(minutes: Int) {
        // Minutes above MAX_SHUT_DOWN_TIME are capped, and zero or a negative value disables the
        // timer (-1). For example, 30 minutes gives 1800 seconds for both values, which
        // progressState turns into (1800, 0, 1800).
        val limitedMinutes = if (minutes > MAX_SHUT_DOWN_TIME) MAX_SHUT_DOWN_TIME else minutes
        shutDownTime.value = if (limitedMinutes > 0) limitedMinutes * 60 else -1
        shutDownCountdown.value = if (limitedMinutes > 0) limitedMinutes * 60 else -1

        launch {
                flow<BaseResponseResult<Int>> {
                    // For minutes ≤ 0 the flow emits success with that value at once. A value of 0
                    // yields a countdown of 0, which the collector treats as reaching zero, so
                    // playback stops; a negative value just leaves -1.
                    if (limitedMinutes <= 0) {
                        emit(BaseResponseResult.success(limitedMinutes))
                        return@flow
                    }
                    // 等待开始播放后再计时
                    while (coroutineContext.isActive && !playingState.value) {
                        delay(200)
                        continue
                    }
                    // Uses elapsedRealtime, which keeps counting while the device sleeps, and once
                    // started the countdown does not pause with playback. limitedMinutes * 60 *
                    // 1000 is Int arithmetic; at the cap it equals 1,728,000,000, which is within
                    // Int range.
                    val endTime = (limitedMinutes * 60 * 1000) + SystemClock.elapsedRealtime()
                    if (coroutineContext.isActive && 0 < endTime) {
                        delay(400)
                        while (true) {
                            val now = SystemClock.elapsedRealtime()
                            if (now < endTime) {
                                // Whole seconds left, rounded down: 1800000 ms gives 1800 and 999
                                // ms gives 0. Loading values only update the countdown, and
                                // stopping waits for the success(0) emitted once now reaches
                                // endTime.
                                val countdown = (endTime - now).toInt() / 1000
                                emit(BaseResponseResult.loading(countdown))
                            } else {
                                emit(BaseResponseResult.success(0))
                            }
                            if (!coroutineContext.isActive || now >= endTime) {
                                break
                            }
                            delay(400)
                        }
                    }
                }.flowOn(
                    Dispatchers.IO
                ).catch {
                    // Upstream exceptions become a Failure item instead of ending the collection.
                    emit(BaseResponseResult.failure(it))
                }.collect {
                    when (it) {
                        is BaseResponseResult.Failure -> {
                            LogUtils.e((it.value as Throwable).stackTraceToString())
                            // Any failure other than cancellation zeroes the countdown and pauses
                            // playback rather than stopping it.
                            if (it.value !is CancellationException) {
                                shutDownCountdown.value = 0
                                runCatching {
                                    pausePlayback()
                                }
                            }
                        }

                        is BaseResponseResult.Loading -> {
                            shutDownCountdown.value = it.value as Int
                        }

                        is BaseResponseResult.Success -> {
                            (it.value as? Int)?.let { res ->
                                shutDownCountdown.value = res
                                // 判断停止播放
                                if (res in 0..1) {
                                    // A success value of 0 or 1 stops playback through
                                    // applyPlayState(false); the -1 from a disabled timer does
                                    // not.
                                    runCatching {
                                        applyPlayState(false)
                                    }
                                }
                            } ?: run {
                                ClassCastException().run {
                                    LogUtils.e(stackTraceToString())
                                }
                                shutDownCountdown.value = 0
                                runCatching {
                                    pausePlayback()
                                }
                            }
                        }

                        else -> {

                        }
                    }
                }
            }.registerJob()
    }

    companion object {
        /**
         * Upper bound on the minutes value accepted by setShutDownTime.
         */
        const val MAX_SHUT_DOWN_TIME = 28800
    }

}
