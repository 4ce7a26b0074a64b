/*
 * Plays a list of AudioConfig items through a MusicAndSoundEffectPlayer that is created on first
 * load, and keeps a per-user play history. setPlaylist stores the list and resets the player when
 * the audio kind changes, then hands the list to loadPlaylist. loadPlaylist tags each item URL
 * with its VIP flag and kind, and playerListener reads those tags back on each item transition to
 * either record the music in musicHistory or pause it. Transport calls and audio effects act on
 * the wrapped player and, while no player exists, do nothing or return a fallback. release drops
 * both player and playlist, so later playback depends on the next setPlaylist.
 */
package com.dortemex.squirrelsleep.home.media

import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.MMKVStringDelegate
import com.dortemex.squirrelsleep.core.network.config_moshi.moshi
import com.dortemex.squirrelsleep.core.network.config_moshi.listType
import com.dortemex.squirrelsleep.core.network.config_moshi.mapType
import com.dortemex.squirrelsleep.home.callback.IPlayerOnErrorCallback
import com.dortemex.squirrelsleep.home.media.data_source.AudioCacheConfig
import com.dortemex.squirrelsleep.home.media.model.MediaPlayHistory
import com.dortemex.squirrelsleep.home.model.AudioConfig
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.squareup.moshi.JsonDataException

class MusicControl {
    private var player: MusicAndSoundEffectPlayer? = null
    private var errorCallback: IPlayerOnErrorCallback? = null

    private var playMode = 1
    private val playlist = mutableListOf<AudioConfig>()
    private var selectedIndex = -1
    /**
     * Index of the item the player is on, or -1 while there is no player.
     */
    private val currentIndex: Int get() = player?.currentMediaItemIndex ?: -1


    /**
     * Added to the player once, when loadPlaylist creates it, so it sees every transition and
     * error of that player.
     */
    private val playerListener = object : Player.Listener {
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            super.onMediaItemTransition(mediaItem, reason)
            // Only items tagged by loadPlaylist as music are handled; items tagged as sound
            // effects pass through untouched.
            mediaItem?.localConfiguration?.let { mediaMetadata ->
                if (mediaMetadata.uri.toString().contains("audioMusic")) {
                    // Stays 0 when the tag cannot be read, so an item with an unreadable flag is
                    // treated as free. For example, "…&isVip=1&audioMusic" yields 1 because the
                    // lookahead stops at the next "&".
                    var isVip = 0
                    try {
                        isVip = Regex("(?<=&isVip=)(.*?)(?=&)")
                            .find(mediaMetadata.uri.toString())!!.value.toInt()
                    } catch (_: Throwable) {
                    }

                    // A VIP item keeps playing only when UserConstants.isEnabled; otherwise
                    // pause() is called on transition.
                    if (isVip == 0 || UserConstants.isEnabled) {
                        // Matches by the URL part between "mp3/" and the last "?", ignoring case,
                        // against each stored audioUrl. A URI without that shape throws inside the
                        // try and gives null.
                        val music = try {
                            playlist.find {
                                it.audioUrl.contains(
                                    Regex("(?<=mp3/)(.*)(?=\\?)")
                                        .find(mediaMetadata.uri.toString())!!.value,
                                    ignoreCase = true
                                )
                            }!!
                        } catch (_: Throwable) {
                            null
                        }
                        // Only a matched item is written to history; an unmatched one is skipped
                        // without error.
                        music?.saveLatest()
                    } else if (player?.getPlayers()?.lastOrNull()?.currentMediaItem == mediaItem) {
                        // Only while that item is still the current one: a transition reported
                        // after the list moved on must not pause the track playing now.
                        pause()
                    }
                }
            }
        }

        // Forwards the ExoPlayer error code and message to the callback set through
        // setErrorCallback, if any.
        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            errorCallback?.onError(error.errorCode, error.message)
        }
    }

    /**
     * 1 means music; any other value is handled as sound effect, both in URL tags and in which
     * cache resetPlayer releases.
     */
    private var audioType = 1

    @Suppress("NAME_SHADOWING")
    @Synchronized
    private fun loadPlaylist(playlist: List<AudioConfig>) {
        if (player == null) {
            // The listener is attached only here, at creation, so it is never added twice to the
            // same player.
            player = MusicAndSoundEffectPlayer().also { it.addListener(playerListener) }
        }

        // The VIP flag and the audio kind are appended to the URL and read back on media item transition
        player?.refreshMediaItems(
            playlist.map { audioConfig ->
                audioConfig.soundVolume to MediaItem.fromUri(
                    "${audioConfig.audioUrl}&isVip=${audioConfig.vipFlag}" + if (audioConfig.audioType == 1) "&audioMusic" else "&soundEffect"
                )
            }, audioType != 1
        )
    }

    /**
     * Returns null without a player. Each input value is a step on a 25-step scale spanning the
     * device band range. For example, with a range of -1500..1500 millibels a step is 120, so a
     * value of 5 sets its band to 600. Each array index is used directly as a band number.
     */
    private fun createEqualizer(bandLevels1: IntArray): Equalizer? {
        val equalizer = Equalizer(
            1, player?.getPlayers()?.lastOrNull()?.audioSessionId ?: return null
        )
        val bands = equalizer.bandLevelRange
        val bandLevel = (bands[1] - bands[0]) / 25
        bandLevels1.forEachIndexed { i, _ ->
            equalizer.setBandLevel(i.toShort(), (bandLevels1[i] * bandLevel).toShort())
        }
        return equalizer
    }

    /**
     * Reads the JSON history map from userId to entries, moves this item to the end of the current
     * user's list with the current time, and writes the map back. Any failure is logged and the
     * stored value is kept. Only a JsonDataException, meaning unreadable stored data, clears the
     * history so the next call starts fresh.
     */
    private fun AudioConfig.saveLatest() {
        runCatching {
            val history: MutableMap<Long, List<MediaPlayHistory>> =
                if (musicHistory.isEmpty()) mutableMapOf() else
                    moshi.adapter<Map<Long, List<MediaPlayHistory>>>(
                        mapType(
                            Long::class.javaObjectType,
                            listType(MediaPlayHistory::class.java)
                        )
                    ).fromJson(musicHistory)!!.toMutableMap()

            // Throws when no user data is present; runCatching turns that into a logged failure
            // with no write.
            val list = history[UserConstants.userData!!.userId]
            if (list != null) {
                // Move this music to the end of the user's history
                history[UserConstants.userData!!.userId] = list.toMutableList().apply {
                    // Removing any entry with the same audioId first keeps each track at most once
                    // per user.
                    removeAll { it.music.audioId == this@saveLatest.audioId }
                    add(MediaPlayHistory(System.currentTimeMillis(), this@saveLatest))
                }
            } else {
                history[UserConstants.userData?.userId ?: -1L] = listOf(
                    MediaPlayHistory(
                        System.currentTimeMillis(),
                        this@saveLatest
                    )
                )
            }
            history
        }.onSuccess {
            musicHistory = moshi.adapter(Map::class.java).toJson(it)
        }.onFailure {
            LogUtils.e(it.stackTraceToString())
            if (it is JsonDataException) {
                musicHistory = ""
            }
        }
    }

    /**
     * Priority 1 is used here, while getBandLevels and setBassBoost use 0. The effect is enabled
     * right away, and the registered listener ignores all parameter changes.
     */
    fun setEqualizer(bandLevels: IntArray) {
        createEqualizer(bandLevels)?.apply {
            enabled = true
            setParameterListener(object : Equalizer.OnParameterChangeListener {
                override fun onParameterChange(
                    effect: Equalizer?,
                    status: Int,
                    param1: Int,
                    param2: Int,
                    value: Int
                ) {
                }
            })
        }
    }

    fun setAudioType(audioType: Int) {
        this.audioType = audioType
    }

    fun setErrorCallback(e: IPlayerOnErrorCallback?) {
        errorCallback = e
    }

    /**
     * Shuffle is on only in MODE_SHUFFLE, which also repeats the whole list. A mode not listed in
     * the when keeps the player's current repeat mode.
     */
    fun setPlayMode(playMode: Int) {
        this.playMode = playMode
        player?.setShuffleModeEnabled(playMode == MediaManager.MODE_SHUFFLE)
        when (playMode) {
            MediaManager.MODE_REPEAT_ALL, MediaManager.MODE_SHUFFLE -> player?.setRepeatMode(Player.REPEAT_MODE_ALL)
            MediaManager.MODE_ONCE -> player?.setRepeatMode(Player.REPEAT_MODE_OFF)
            MediaManager.MODE_REPEAT_ONE -> player?.setRepeatMode(Player.REPEAT_MODE_ONE)
        }
    }

    /**
     * The cache released depends on the type of the last playlist item. With an empty playlist,
     * last() throws, nothing is released, and only stop runs.
     */
    fun resetPlayer() {
        runCatching {
            if (playlist.last().audioType == 1) {
                AudioCacheConfig.releaseMusicCache()
            } else {
                AudioCacheConfig.releaseSoundEffectCache()
            }
        }

        kotlin.runCatching { player?.stop() }
    }

    fun getDuration() = (player?.duration ?: 0).toInt()

    /**
     * After this, hasPlayer is false and the playlist is empty. resume would then build a player
     * with no items.
     */
    fun release() {
        AudioCacheConfig.releaseCaches()
        kotlin.runCatching {
            player?.stop()
            player?.release()
        }

        playlist.clear()
        player = null
    }

    /**
     * Despite the name, returns the center frequency of each band in hertz, converted from
     * milliHertz, e.g. 60000 becomes 60. The result is empty without a player.
     */
    fun getBandLevels() = player?.getPlayers()?.lastOrNull()?.audioSessionId?.let {
        val equalizer = Equalizer(0, it)

        IntArray(equalizer.numberOfBands.toInt()).mapIndexed { index, _ ->
            (equalizer.getCenterFreq(index.toShort()) / 1000)
        }.toIntArray()
    } ?: intArrayOf()

    fun getAudioType2() = audioType

    /**
     * Returns null when the list is empty, when there is no player, or when the index is outside
     * the list. At index -1, a sound-effect list is reported as one copy of its last item, with
     * all titles joined by commas.
     */
    fun getCurrentAudioConfig() =
        if (playlist.isNullOrEmpty() || player == null) null else runCatching {
            if (currentIndex != -1) playlist[currentIndex]
            else {
                runCatching {
                    if (playlist.last().audioType == 2) playlist.last()
                        .copy(title = playlist.joinToString(",") { it.title }) else null
                }.getOrNull()
            }
        }.getOrNull()

    fun getErrorCallback() = errorCallback

    fun getPlayerListener() = playerListener

    // Maps the player's repeat and shuffle state back to the play mode set in setPlayMode
    fun getPlaybackState() = when (player?.getRepeatMode()) {
        Player.REPEAT_MODE_ALL -> if (player?.isShuffleEnabled() == true) 3 else 1
        Player.REPEAT_MODE_ONE -> 4
        else -> 2
    }

    fun getPlaylist() = playlist

    /**
     * Volume in percent for every player, e.g. 50 plays at half volume.
     */
    var volume = 100
        set(value) {
            // The value is stored even without a player, and it is not clamped. loadPlaylist does
            // not reapply it to a newly created player.
            field = value
            player?.forEachPlayer { this.volume = value / 100f }
        }

    /**
     * The last player's Player.STATE_* value, Player.STATE_IDLE without a player.
     */
    fun getState() = player?.getPlayers()?.lastOrNull()?.playbackState ?: Player.STATE_IDLE

    fun hasPlayer() = player != null

    fun isPlaying() = player?.isPlaying() == true

    /**
     * Returns false both when there is no player and when pause throws.
     */
    fun pause() = kotlin.runCatching {
        player!!.pause()
        true
    }.getOrElse { false }

    /**
     * Returns true only if a player existed, as checked after the seek and play calls. The index
     * is not range-checked here.
     */
    fun playIndex(
        i: Int
    ) = true.also {
        player?.seekToDefaultPosition(i)
        player?.play()
    }.takeIf { player != null } ?: false

    fun getCurrentPosition(): Int = (player?.currentPosition ?: 0).toInt()

    /**
     * In repeat-one mode, position 0 is set before the move to the previous item. The result is
     * true even without a player.
     */
    fun previous() = true.also {
        if (player?.getRepeatMode() == Player.REPEAT_MODE_ONE) player?.seekTo(0)
        player?.seekToPreviousMediaItem()
    }

    @Synchronized
    fun setPlaylist(playlist: List<AudioConfig>) {
        // An empty list counts as music, type 1.
        val newAudioType = runCatching { playlist.last().audioType }.getOrDefault(1)
        if (newAudioType != audioType) {
            // Runs before this.playlist is replaced, so the cache released belongs to the outgoing
            // list's type.
            resetPlayer()
        }
        // Set before loadPlaylist so the sound-effect flag passed to refreshMediaItems matches the
        // new list.
        audioType = newAudioType

        // The copy is skipped when the contents are equal, but the player is still reloaded below.
        if (this.playlist != playlist) {
            this.playlist.clear()
            this.playlist.addAll(playlist)
        }

        loadPlaylist(playlist)
    }

    /**
     * Rebuilds the player from the stored playlist if release or nothing has created one yet. Only
     * music items are recorded in history, and the result is always true.
     */
    fun resume() = true.also {
        if (player == null) loadPlaylist(playlist)
        player?.play()
        val data = getCurrentAudioConfig()
        if (data != null && data.audioType == 1) data.saveLatest()
    }

    fun seekTo(
        l: Long
    ): Boolean {
        // Negative positions are rejected. A non-negative one reports true even when there is no
        // player to seek.
        return if (l >= 0) {
            player?.seekTo(l)
            true
        } else {
            return false
        }
    }

    /**
     * Does nothing without a player. The strength is cut to a Short, and Android's BassBoost
     * accepts 0 to 1000.
     */
    fun setBassBoost(i: Int) {
        BassBoost(
            0, player?.getPlayers()?.lastOrNull()?.audioSessionId ?: return
        )
            .apply { setProperties(BassBoost.Settings().apply { strength = i.toShort() }) }
            .apply { enabled = true }
            .setParameterListener(object : BassBoost.OnParameterChangeListener {
                override fun onParameterChange(
                    effect: BassBoost?,
                    status: Int,
                    param: Int,
                    value: Short
                ) {
                }
            })
    }

    /**
     * Mirrors previous: in repeat-one mode, the position is reset before the move, and the result
     * is always true.
     */
    fun next(): Boolean {
        if (player?.getRepeatMode() == Player.REPEAT_MODE_ONE) player?.seekTo(0)
        player?.seekToNextMediaItem()
        return true
    }

    interface OnConnectCompletionListener {
        fun onConnectCompleted(mediaService: IMediaService?)
    }

    companion object {
        /**
         * Persisted through MMKV under a fixed key as a JSON map from userId to MediaPlayHistory
         * lists, read and written only by saveLatest. It is shared across all MusicControl
         * instances.
         */
        var musicHistory: String by MMKVStringDelegate("_music_play_history_")
    }
}
