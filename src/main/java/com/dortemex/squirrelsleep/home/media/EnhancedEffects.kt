/*
 * Bundles four android.media.audiofx effect instances so that they can be released together with
 * one call.
 */
package com.dortemex.squirrelsleep.home.media

import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.LoudnessEnhancer
import android.media.audiofx.Virtualizer
import com.blankj.utilcode.util.LogUtils

/**
 * 增强效果组
 */
data class EnhancedEffects(
    val loudnessEnhancer: LoudnessEnhancer,
    val bassBoost: BassBoost,
    val equalizer: Equalizer,
    val virtualizer: Virtualizer
) {
    /**
     * Releases the effects in declaration order inside one try, so if one release throws, the
     * effects after it are not released and the error is only logged.
     */
    fun release() {
        try {
            loudnessEnhancer.release()
            bassBoost.release()
            equalizer.release()
            virtualizer.release()
        } catch (e: Exception) {
            LogUtils.eTag("EnhancedEffects", "Error releasing enhanced effects", e)
        }
    }
}
