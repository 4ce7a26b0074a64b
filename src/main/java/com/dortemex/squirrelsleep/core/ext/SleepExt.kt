/*
 * Turns raw touch events into press callbacks, with the state kept in locals that one listener
 * captures. A down posts the long-press runnable, and leaving the view or a cancel drops the
 * press. A release chooses between onUp and the short-press callback by elapsed time.
 */
package com.dortemex.squirrelsleep.core.ext

import android.annotation.SuppressLint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View

/**
 * Press-and-release listener of the Sleep tab's start button. onState gets 0 when the finger goes
 * down and -1 when it leaves the view (the press is then dropped). On release inside the view,
 * onUp runs once the press has lasted longMillis (at once when clickOnRelease and longMillis is 0);
 * a shorter press runs onUpBeforeLongClickInThreshold instead.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.setPressListener(
    longMillis: Long,
    clickOnRelease: Boolean,
    onState: (Long) -> Unit = {},
    onUp: () -> Unit = {},
    onUpBeforeLongClickInThreshold: () -> Unit = {},
) {
    var downTime = 0L
    var pressed = false
    var fired = false
    // Without clickOnRelease, onUp fires here while the finger is still down, and fired stops the
    // release from calling it again.
    val longPress = Runnable {
        if (pressed && !clickOnRelease) {
            fired = true
            onUp()
        }
    }
    setOnTouchListener { v, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downTime = SystemClock.elapsedRealtime()
                pressed = true
                fired = false
                onState(0L)
                v.postDelayed(longPress, longMillis)
            }
            MotionEvent.ACTION_MOVE -> {
                if (pressed && (event.x < 0 || event.y < 0 || event.x > v.width || event.y > v.height)) {
                    pressed = false
                    v.removeCallbacks(longPress)
                    onState(-1L)
                }
            }
            MotionEvent.ACTION_UP -> {
                v.removeCallbacks(longPress)
                if (pressed && !fired) {
                    // With longMillis 800 and clickOnRelease, a release after 500 ms runs
                    // onUpBeforeLongClickInThreshold and one after 900 ms runs onUp.
                    if (SystemClock.elapsedRealtime() - downTime >= longMillis) onUp() else onUpBeforeLongClickInThreshold()
                }
                pressed = false
            }
            MotionEvent.ACTION_CANCEL -> {
                v.removeCallbacks(longPress)
                if (pressed) onState(-1L)
                pressed = false
            }
        }
        // Consuming every event means the view's own onTouchEvent, and so its click listener,
        // never runs.
        true
    }
}
