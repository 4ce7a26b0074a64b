/*
 * Throttles a view's clicks with a last-run time held in a local that the installed listener
 * captures.
 */
package com.dortemex.squirrelsleep.core.ext

import android.os.SystemClock
import android.view.View

/**
 * Gap, in ms, that setDelayClick keeps between two clicks that both run.
 */
private const val DEFAULT_DELAY_CLICK_MILLIS = 500L

/**
 * Replaces the click listener with one that runs action unless the last click it ran was less
 * than delayMillis ago, so a double tap opens one dialog, not two. The first click always runs.
 * Each call starts a fresh count.
 */
fun View.setDelayClick(delayMillis: Long = DEFAULT_DELAY_CLICK_MILLIS, action: (View) -> Unit) {
    // Unset until the first click; elapsedRealtime can be below delayMillis just after boot or
    // under a test clock, and the first click must still run.
    var lastRunAt = -1L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        // With delayMillis 500 and clicks at 1000, 1300 and 1600 ms, 1000 runs, 1300 is dropped
        // (300 < 500) and 1600 runs (600 ≥ 500); a dropped click leaves lastRunAt alone.
        if (lastRunAt < 0 || now - lastRunAt >= delayMillis) {
            lastRunAt = now
            action(view)
        }
    }
}

