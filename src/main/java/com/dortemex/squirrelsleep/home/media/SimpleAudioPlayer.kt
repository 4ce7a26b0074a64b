package com.dortemex.squirrelsleep.home.media

import android.content.Context
import android.media.AudioManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.home.media.data_source.MusicDataSourceFactory
import com.dortemex.squirrelsleep.home.media.focus.AudioFocusManager
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource

/**
 * Simple single-channel audio player that wraps ExoPlayer.
 *
 * - Listens for playback completion via [setOnCompletedListener].
 * - Uses [mode]: 0 = audio (enhanced effects applied), 1 = ring focus stream with notification usage,
 *   2 = alarm (alarm stream type, repeating). Other values use the music focus stream.
 */
@Suppress("DEPRECATION")
class SimpleAudioPlayer(private var context: Context, val mode: Int = 0) {

    private var player: ExoPlayer? = null
    private var effects: EnhancedEffects? = null

    // completion callback
    private var completedListener: () -> Unit = {}

    /**
     * The focus stream follows mode: 1 uses the ring stream, 2 the alarm stream, anything else the
     * music stream. The manager gets the application context from Utils rather than the
     * constructor's context.
     */
    val focusManager = object : AudioFocusManager(Utils.getApp(), when(mode) {
        1-> AudioManager.STREAM_RING
        2-> AudioManager.STREAM_ALARM
        else -> AudioManager.STREAM_MUSIC
    }){
        override fun onFocusGained() {
            resume()
        }

        // Permanent loss drops the player. The next play, playFromStart, setOnCompletedListener or
        // setVolume builds a fresh one through buildPlayer.
        override fun onFocusLost() {
            release()
        }

        // Only a playing player keeps focus while paused, so that focus coming back resumes it.
        override fun onTransientLoss() {
            if (this@SimpleAudioPlayer.player?.isPlaying == true) this@SimpleAudioPlayer.player?.pause() else pause()
        }

        override fun onDuck() {
            if (this@SimpleAudioPlayer.player?.isPlaying == true) this@SimpleAudioPlayer.player?.pause() else pause()
        }

        override fun onFocusResumed() {
            resume()
        }
    }

    val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            super.onPlaybackStateChanged(playbackState)
            // idle and ended both count as completion
            when (playbackState) {
                Player.STATE_IDLE, Player.STATE_ENDED -> completedListener.invoke()
            }
        }

        override fun onEvents(player: Player, events: Player.Events) {
            super.onEvents(player, events)
        }
    }

    /**
     * Build and configure an ExoPlayer instance.
     */
    private fun buildPlayer(): ExoPlayer {
        val builder = ExoPlayer.Builder(context.applicationContext)

        // audio mode only
        if (mode == 0) builder.setHandleAudioBecomingNoisy(true)

        // attach media source factory
        val musicSource = ProgressiveMediaSource.Factory(
            MusicDataSourceFactory.create(context),
            DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true)
        )
        builder.setMediaSourceFactory(musicSource)

        val player = builder.build()

        // audio-specific setup
        if (mode == 0) {
            // clean previous effects if any (safety)
            try { effects?.release() } catch (_: Throwable) { }
            // create enhanced effects for audio mode
            effects = player.createEnhancedEffects()
        }

        // apply AudioAttributes for the stream type
        val attrsBuilder = AudioAttributes.Builder()
        when (mode) {
            0 -> { // audio
                attrsBuilder.setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            }
            1 -> { // notification usage
                attrsBuilder.setUsage(C.USAGE_NOTIFICATION).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            }
            else -> { // alarm and any other mode
                attrsBuilder.setUsage(C.USAGE_ALARM).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            }
        }
        // ExoPlayer's own focus handling is off, so focusManager is the only thing that requests
        // or abandons focus. Modes other than 0 and 1 get alarm usage, including values above 2
        // that use the music focus stream.
        player.setAudioAttributes(attrsBuilder.build(), /* handleAudioFocus = */ false)

        // repeat behavior
        player.setRepeatMode(if (mode == 2) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF)

        // listener for completion/state changes
        player.addListener(listener)

        return player
    }

    /** Returns the duration, 0 without a player. */
    fun getDuration(): Long = player?.duration ?: 0L


    /** Release underlying ExoPlayer and related data. Safe to call multiple times. */
    fun release() {
        // Each step has its own try, so a failure in one still runs the rest. The fields are
        // nulled afterwards, which turns a second call into a no-op.
        try {
            focusManager.abandonFocus()
        }
        catch (_: Throwable)
        {

        }

        try {
            player?.clearMediaItems()
            player?.stop()
            player?.release()
        } catch (t: Throwable) {
        }
        player = null

        try {
            effects?.release()
        } catch (t: Throwable) { }
        effects = null
    }

    /** `true` when player is playing. */
    fun isPlaying(): Boolean = player?.isPlaying ?: false

    /** Abandons audio focus and pauses. */
    fun pause() {
        try {
            focusManager.abandonFocus()
        }catch (_: Throwable)
        {}

        try {
            player?.pause()
        }
        catch (_: Throwable)
        {

        }
    }

    /** Play media at [path]. */
    fun play(path: String) {

        // If focus is refused, the call returns without building a player or changing playback.
        if (!focusManager.requestTransientFocus())
        {
            return
        }

        if (player == null) {
            player = buildPlayer()
        }

        try {

            player?.setMediaItem(MediaItem.fromUri(path))
            player?.prepare()
            player?.play()
        } catch (t: Throwable) {
            // log and release
            LogUtils.e(t.stackTraceToString())
            // Dropping the player after a failure makes the next call rebuild it instead of
            // reusing a broken instance.
            release()
        }
    }

    fun getCurrentPosition(): Long {

        try {
            // Returns 0 both without a player and when the call throws.
            return player?.currentPosition?:0
        }
        catch (_: Throwable) {

        }
        return 0
    }

    fun playFromStart(path: String) {

        if (!focusManager.requestTransientFocus())
        {
            return
        }

        if (player == null) {
            player = buildPlayer()
        }

        try {
            player?.pause()
            player?.setMediaItem(MediaItem.fromUri(path))
            player?.prepare()
            player?.pause()

        } catch (t: Throwable) {
            LogUtils.e(t.stackTraceToString())
            release()
        }
    }

    /** Requests audio focus and resumes playback, rewinding first when at the end. */
    fun resume() {
        try {
            focusManager.requestTransientFocus()
        }catch (_: Throwable)
        {

        }
        try {
            val p = player
            if (p!=null)
            {
                // These are the same values getCurrentPosition and getDuration report. Once the
                // position has reached the end, playback goes back to the start.
                if (p.currentPosition >= p.duration)
                    p.seekTo(0)
            }
            if (player?.isPlaying != true )
                player?.play()
        }
        catch (_: Throwable)
        {

        }
    }

    /**
     * Register a completion callback.
     * The provided lambda will get invoked when playback ends or goes idle.
     */
    fun setOnCompletedListener( completedListener: () -> Unit = {}) {

        if (player == null) {
            player = buildPlayer()
        }
        // This replaces any earlier callback. The wrapper abandons focus before calling the
        // caller's lambda.
        this.completedListener = {
            focusManager.abandonFocus()
            completedListener()
        }
    }


    fun setRepeatMode(@Player.RepeatMode repeatMode:Int)
    {
        try {
            // Without a player this does nothing. A later buildPlayer applies the mode-based
            // repeat setting instead.
            player?.setRepeatMode(repeatMode)
        }
        catch (_: Throwable)
        {

        }
    }

    fun setVolume(volume: Float) {
        // The volume lives on the player instance, so it is not carried over after release() and a
        // rebuild.
        if (player == null) {
            player = buildPlayer()
        }

        player?.volume = volume
    }
}
