/*
 * Keeps an AudioTrack's reported playback position in step with elapsed uptime at the track's
 * sample rate. Start and pause or stop mark when the clock runs, flush resets the count, and every
 * position read is capped by heard().
 */
package com.dortemex.squirrelsleep

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * An audio track that plays at its sample rate on the host's clock, as a device's does.
 * Robolectric's track counts every written frame as played at once, so ExoPlayer finished a
 * 3-second tone in a few dozen milliseconds of the clock and the playlist ran on past the track
 * a test was looking at. Here a frame is heard only once the clock has run past it.
 */
@Implements(AudioTrack::class)
class PacedAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack

    /** Frames heard before the last start. */
    private var heardBefore = 0L

    /** The clock at the last start; -1 while paused or stopped. */
    private var startedAt = -1L

    /**
     * Frames heard so far: the count from earlier runs plus elapsed milliseconds times the rate;
     * e.g. 500 ms at 16000 Hz adds 500 * 16000 / 1000 = 8000 frames.
     */
    private fun heard(): Long =
        heardBefore + if (startedAt < 0) 0 else (SystemClock.uptimeMillis() - startedAt) * track.sampleRate / 1000

    @Implementation
    protected fun native_start() {
        // A second start while running keeps the first timestamp, so the elapsed time is not lost.
        if (startedAt < 0) startedAt = SystemClock.uptimeMillis()
    }

    @Implementation
    protected fun native_pause() {
        // Saved before startedAt is cleared, because heard() still needs the running timestamp.
        heardBefore = heard()
        startedAt = -1
    }

    @Implementation
    protected fun native_stop() = native_pause()

    @Implementation
    override fun flush() {
        super.flush()
        heardBefore = 0
        // If the track is playing, counting restarts from now, so frames from before the flush are
        // not counted again.
        if (startedAt >= 0) startedAt = SystemClock.uptimeMillis()
    }

    /**
     * Reports the smaller of the frames written and the frames the clock allows, so the position
     * never runs ahead of either.
     */
    @Implementation
    override fun getPlaybackHeadPosition(): Int = minOf(super.getPlaybackHeadPosition().toLong(), heard()).toInt()
}
