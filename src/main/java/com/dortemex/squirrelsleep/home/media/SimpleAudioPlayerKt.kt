package com.dortemex.squirrelsleep.home.media

import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.LoudnessEnhancer
import android.media.audiofx.Virtualizer
import com.blankj.utilcode.util.LogUtils
import com.google.android.exoplayer2.ExoPlayer

/**
     * Create enhanced audio effects (loudness, bass boost, equalizer, virtualizer) tied to this player's
     * audio session id. Returns an object containing the created effect instances that can be released later,
     * or null on failure.
     */
    fun  ExoPlayer.createEnhancedEffects(): EnhancedEffects? {
        // Any exception while creating an effect is caught and yields null. Callers keep effects
        // as null and reach it only through safe calls.
        return try {
            volume = 1f

            val audioSessionId = this.audioSessionId

            // LoudnessEnhancer (increase perceived loudness)
            val loudness = LoudnessEnhancer(audioSessionId).apply {
                // The target gain is in millibels, so 1000 means +10 dB.
                setTargetGain(1000) // base strong effect
                setEnabled(true)
            }

            // Strength runs from 0 to 1000, so 1000 is the strongest setting.
            val bassBoost = BassBoost(0, audioSessionId).apply {
                this.setStrength(1000)
                setEnabled(true)
            }

            // Equalizer: flat curve, every band at the middle of the supported range
            val equalizer = Equalizer(
                /* priority = */ 0,
                /* audioSession = */ audioSessionId
            ).apply {
                setEnabled(true)

                val numBands = numberOfBands
                val range = bandLevelRange
                // Integer midpoint of the band range. For -1500..1500 it gives 0, and for
                // -1200..1000 it gives -100.
                val midLevel = ((range[0] + range[1]) / 2).toShort()

                for (i in 0 until numBands) {
                    setBandLevel(i.toShort(), midLevel)
                }
            }

            val virtualizer = Virtualizer(
                /* priority = */ 0,
                /* audioSession = */ audioSessionId
            ).apply {
                setStrength(1000) // max strength (0-1000)
                setEnabled(true)
            }
            EnhancedEffects(loudness, bassBoost, equalizer, virtualizer)
        } catch (e: Exception) {
            // Some devices may fail to create the effects - log and return null
            LogUtils.eTag("EnhancedEffects", "Failed to apply enhanced effects", e)
            null
        }
    }
