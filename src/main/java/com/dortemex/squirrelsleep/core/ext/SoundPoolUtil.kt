/*
 * Plays short raw sound resources through one shared SoundPool, which is created the first time
 * the object is used and then loads R.raw.a. load records each resource's sample id in soundIds
 * and registers a completion listener that sets the shared loaded flag. play and playSafely act
 * only once that flag is set and the resource has a sample id. release frees the pool, and nothing
 * here recreates it, so later loads and plays do nothing.
 */
package com.dortemex.squirrelsleep.core.ext

import android.content.Context
import android.content.res.Resources
import android.media.AudioAttributes
import android.media.SoundPool
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.core.R

object SoundPoolUtil {

    /**
     * A loop value of 0 plays each sound once.
     */
    private val loop = 0
    /**
     * Only one stream can play at a time.
     */
    private val maxStreams = 1
    private val priority = 1
    private val rate = 1f
    private val leftVolume = 0.3f
    private val rightVolume = 0.3f
    /**
     * Maps a raw resource id to the sample id returned by SoundPool.load.
     */
    private val soundIds = mutableMapOf<Int, Int>()

    private var soundPool: SoundPool? = null
    /**
     * One flag covers every sound, so loading a second sound blocks play for all sounds until that
     * load completes.
     */
    private var loaded = false

    private fun createSoundPool() {
        try {
            val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()

            soundPool = SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(maxStreams)
                .build()
        } catch (e: IllegalArgumentException) {
            LogUtils.e(e.stackTraceToString())
        }
    }

    fun load(soundId: Int, context: Context = Utils.getApp()) {
        // A resource is loaded at most once until release clears the map.
        if (soundIds[soundId] != null) return

        loaded = false
        try {
            // With a null pool, id is null and nothing is recorded.
            val id = soundPool?.load(context.applicationContext, soundId, 1)
            if (id != null) {
                val key = soundId
                soundIds[key] = id
                val listener = SoundPool.OnLoadCompleteListener { soundPool, sampleId, status ->
                    onLoadComplete(soundPool, sampleId, status)
                }
                soundPool?.setOnLoadCompleteListener(listener)
            }
        } catch (e: Resources.NotFoundException) {
            LogUtils.e(e.stackTraceToString())
        }
    }

    private fun onLoadComplete(pool: SoundPool, sampleId: Int, status: Int) {
        // A status of 0 means the sample loaded.
        if (status == 0) {
            loaded = true
        } else {
            LogUtils.e(status)
        }
    }

    fun play(soundId: Int) {
        val loadId = soundIds[soundId]
        // A play issued right after load, before the completion callback, is silently dropped.
        if (loaded && loadId != null) {
            soundPool?.play(loadId, leftVolume, rightVolume, priority, loop, rate)
        }
    }

    fun release() {
        soundPool?.release()
        soundPool = null
        soundIds.clear()
    }

    fun stop(soundId: Int) {
        soundIds[soundId]?.let { soundPool?.stop(it) }
    }

    init {
        createSoundPool()

        // Any failure of the first load is swallowed, so the object still initialises.
        runCatching {
            load(R.raw.a)
        }
    }

    fun playSafely(soundId: Int) {
        // Same check as play, but any exception is swallowed.
        runCatching {
            val loadId = soundIds[soundId]
            if (loaded && loadId != null) {
                soundPool?.play(loadId, leftVolume, rightVolume, priority, loop, rate)
            }
        }
    }
}
