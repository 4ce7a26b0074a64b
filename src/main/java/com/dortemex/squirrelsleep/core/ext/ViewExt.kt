/*
 * Adds View extensions for colors and dimensions, direction-aware padding, rounded clipping, click
 * throttling, long-press detection, a shake animation and toasts. Both click helpers share mutable
 * state in ClickDelayInfo, keyed by the clicked view's hashCode, so clicking one view resets the
 * counting for another. Tap haptics run on a lazily created background scope, and
 * setLongClickListener keeps its own state for each listener.
 */
package com.dortemex.squirrelsleep.core.ext

import android.animation.ObjectAnimator
import android.graphics.Outline
import android.os.Build
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.CycleInterpolator

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * On API 23 and later this uses the theme-aware overload with a null theme.
 */
fun View.getColor2(@ColorRes id: Int): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        resources.getColor(id, null)
    } else {
        resources.getColor(id)
    }
}

fun View.getDimension2(@DimenRes id: Int): Float {
    return resources.getDimension(id)
}


/**
 * Direction comes from the default Locale, not from the view's resolved direction. In RTL layouts
 * a zero paddingEnd falls back to paddingLeft, so paddingEnd 0 with paddingLeft 12 returns 12.
 */
fun View.getStartPadding(): Int {
    val isLtr =
        TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_LTR
    val start = this.paddingStart
    val end = this.paddingEnd
    val left = this.paddingLeft

    return if (isLtr) {
        if (start != 0) {
            start
        } else {
            left
        }
    } else {
        if (end != 0) {
            end
        } else {
            left
        }
    }
}

/**
 * Mirrors getStartPadding, and both directions fall back to paddingRight when the preferred
 * padding is zero.
 */
fun View.getEndPadding(): Int {
    val isLtr =
        TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_LTR
    val start = this.paddingStart
    val end = this.paddingEnd
    val right = this.paddingRight

    return if (isLtr) {
        if (end != 0) {
            end
        } else {
            right
        }
    } else {
        if (start != 0) {
            start
        } else {
            right
        }
    }
}


/**
 * Keeps the latest tap-vibration job so the next accepted click can cancel it.
 */
private var delayClickJob: Job? = null

/**
 * The scope is created on first use and is never cancelled. SupervisorJob keeps one failed child
 * from cancelling the others.
 */
private val lazyScope = lazy { CoroutineScope(Dispatchers.Default + SupervisorJob()) }

private val scope: CoroutineScope
    get() = lazyScope.value

/**
 * This replaces any existing click listener. With clickCount 3 and clicks at 0, 200 and 450 ms on
 * the same view, each gap is under 300 ms, so the count reaches 3 on the third click, the action
 * runs, and the count resets to 0.
 */
fun View.performMultipleClick(clickCount: Int, clickAction: () -> Unit) {
    setOnClickListener {
        when (this@performMultipleClick.hashCode()) {
            ClickDelayInfo.viewHash -> when {
                System.currentTimeMillis() - ClickDelayInfo.lastClickTime < 300 -> {
                    ClickDelayInfo.clickCount++
                    if (ClickDelayInfo.clickCount == clickCount) {
                        ClickDelayInfo.clickCount = 0
                        clickAction.invoke()
                    }
                }
                else -> ClickDelayInfo.clickCount = 1
            }
            else -> {
                ClickDelayInfo.viewHash = this@performMultipleClick.hashCode()
                ClickDelayInfo.clickCount = 1
            }
        }
        // The time is stamped on every click, so the 300 ms window is measured from the most
        // recent click.
        ClickDelayInfo.lastClickTime = System.currentTimeMillis()
    }

}

/**
 * Width and height are read each time the outline is requested, so the rounded clip follows later
 * size changes.
 */
fun View.setRoundOutline(radius: Float) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) =
            outline.setRoundRect(
                0,
                0,
                view.width,
                view.height,
                radius
            )
    }
    clipToOutline = true
}

/**
 * A click on a view other than the last recorded one always runs. Repeat clicks run only when more
 * than 300 ms have passed since the last accepted click. Clicks inside that window are dropped and
 * do not move the timestamp.
 */
fun View.setDelayClickListener(vibrate: Boolean = true, clickAction: () -> Unit) {
    setOnClickListener {
        when (this@setDelayClickListener.hashCode()) {
            ClickDelayInfo.viewHash -> when {
                System.currentTimeMillis() - ClickDelayInfo.lastClickTime > 300 -> {
                    ClickDelayInfo.lastClickTime = System.currentTimeMillis()
                    clickAction.invoke()
                    if (vibrate) {
                        delayClickJob?.cancel()
                        delayClickJob = scope.launch {
                            try {
                                vibrateTap()
                            } catch (th: Throwable) {
                                LogUtils.e(th.stackTraceToString())
                            }
                        }.also { it.start() }
                    }
                }
            }
            else -> {
                clickAction.invoke()
                ClickDelayInfo.viewHash = this@setDelayClickListener.hashCode()
                ClickDelayInfo.lastClickTime = System.currentTimeMillis()
                if (vibrate) {
                    delayClickJob?.cancel()
                    delayClickJob = scope.launch {
                        try {
                            vibrateTap()
                        } catch (th: Throwable) {
                            LogUtils.e(th.stackTraceToString())
                        }
                    }.also { it.start() }
                }
            }
        }
    }
}

fun View.setLongClickListener(
    delayMillis: Long = 1000L,
    clickOnRelease: Boolean = false,
    debounceMillis: Long = 500,
    onPressedClick: (Long) -> Unit = {},
    onActionUp: (Long) -> Unit = {},
    longClickListener: (View) -> Unit
) {
    this.setOnTouchListener(object : View.OnTouchListener {

        // This is the slack in pixels around the bounds. On a 100 px wide view, x from -50 to 150
        // still counts as inside.
        private val threshold = 50

        private var job: Job? = null

        private var pressed = true

        // The scope is resolved on the first touch. When no lifecycle owner is found, it falls
        // back to an unmanaged Main scope.
        private val scope by lazy {
            findViewTreeLifecycleOwner()?.lifecycleScope
                ?: CoroutineScope(Dispatchers.Main.immediate)
        }

        private var lastClickTime = 0L

        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            val x = event.x.toInt()
            val y = event.y.toInt()
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Returning false on a press within debounceMillis of the last accepted one
                    // makes the view receive no further events of that gesture.
                    if (SystemClock.elapsedRealtime() - lastClickTime <= debounceMillis) {
                        return false
                    }
                    job?.cancel()
                    lastClickTime = SystemClock.elapsedRealtime()
                    onPressedClick(0L)
                    pressed = true
                    job = scope.launch {
                        delay(delayMillis)
                        longClickListener.invoke(this@setLongClickListener)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if ((x >= -threshold && x <= width + threshold) && (y >= -threshold && y <= height + threshold)) {
                        // Elapsed time is reported only while the timer is pending. Once the long
                        // click has fired, the job is completed and the reports stop.
                        if (job?.isCancelled == false) {
                            if (job?.isCompleted == false) {
                                onPressedClick(SystemClock.elapsedRealtime() - lastClickTime)
                            }
                        }
                    } else {
                        // -1 signals that the pointer left the view bounds
                        onPressedClick(-1L)
                        pressed = false
                        job?.cancel()
                        job = null
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // pressed was cleared if the finger left the bounds, so onActionUp is skipped
                    // in that case, but -2 is still sent.
                    if (pressed) {
                        onActionUp(SystemClock.elapsedRealtime() - lastClickTime)
                    }
                    // -2 signals that the touch was released
                    onPressedClick(-2L)
                    if (clickOnRelease) {
                        v?.performClick()
                    }
                    pressed = false
                    job?.cancel()
                    job = null
                }
                else -> Unit
            }
            // Every event is consumed, so the view's normal click handling only runs through
            // clickOnRelease.
            return true
        }
    })
}

fun View.shakeView(
    amplitude: Float = 8f,
    cycles: Float = 4f,
    duration: Long = 300,
    horizontal: Boolean = true
) {
    // CycleInterpolator applies a sine of cycles periods to the 0..amplitude range. With the
    // defaults, the view swings ±8 px four times in 300 ms and ends at 0.
    ObjectAnimator.ofFloat(
        this,
        (if (horizontal) View.TRANSLATION_X else View.TRANSLATION_Y).name,
        0f,
        amplitude
    ).apply {
        this.duration = duration
        interpolator = CycleInterpolator(cycles)
        start()
    }
}

fun View.showShortToast(text: String?) {
    text?.let {
        ToastUtils.showLong(it)
    }
}

fun View.showLongToast(text: String?) {
    text?.let {
        ToastUtils.showShort(it)
    }
}
