/*
 * Plays vibration through one nullable Vibrator created when the file is loaded: a waveform
 * pattern, a short tap, and a cancel. Each call uses VibrationEffect on API 26 and later, falls
 * back to the deprecated overloads on older versions, and swallows failures with runCatching.
 */
package com.dortemex.squirrelsleep.core.ext

import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

import com.blankj.utilcode.util.Utils

val Vibrator: Vibrator? = systemVibrator(Utils.getApp())

/**
 * mode is the repeat index: 0 loops the whole pattern until cancelVibration, and -1 plays it once.
 */
fun vibratePattern(mode: Int = 0) {
    runCatching {
        if (Build.VERSION.SDK_INT >= 26) {
            Vibrator?.vibrate(
                VibrationEffect.createWaveform(
                    longArrayOf(300, 100, 400, 100, 500, 1000),
                    intArrayOf(40, 0, 60, 0, 80, 0),
                    mode
                )
            )
        } else {
            @Suppress("DEPRECATION")
            Vibrator?.vibrate(longArrayOf(300, 100, 400, 100, 500, 1000), mode)
        }
    }
}

fun cancelVibration() = runCatching {
    Vibrator?.cancel()
}

fun vibrateTap() {
    runCatching {
        if (Build.VERSION.SDK_INT >= 26) {
            Vibrator?.vibrate(VibrationEffect.createOneShot(25, 1))
        } else {
            @Suppress("DEPRECATION")
            Vibrator?.vibrate(25)
        }
    }
}
