/*
 * A horizontal slide-to-unlock container: a ViewDragHelper captures only the first child, the
 * slider, and moves it by changing its translationX inside the padded track rather than its layout
 * position. Drags are clamped to a range of 0 up to the track width minus the slider width. On
 * release the slider snaps to the far end or back to the start. When the drag goes idle with the
 * slider near the end, it resets and the unlock listener fires. An optional GradientTextView child
 * acts as a tip that is hidden while dragging. onFinishInflate must set the slider before any
 * touch arrives, since the callbacks dereference it.
 */
package com.dortemex.squirrelsleep.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.customview.widget.ViewDragHelper

class SlideLockView(
    context: Context,
    attrs: AttributeSet,
    @AttrRes defStyleAttr: Int,
    @StyleRes defStyleRes: Int
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Sensitivity 0.3 is below the normal 1.0, so a finger must travel further than usual before a
     * drag starts.
     */
    private val dragHelper = ViewDragHelper.create(this, 0.3f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return child == slideView
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            // Subtracting dy cancels the proposed vertical move, so the slider never leaves its
            // row.
            return top - dy
        }

        private var capturedTop = 0

        // The slider moves by translation; the helper's own left position stays fixed.
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            val w = slideView!!.width
            // Example: width 600, each padding 20, slider 100 gives range 460; a translation of
            // 450 plus dx 30 is 480, which is clamped to 460.
            val range = width - paddingEnd - w - paddingStart
            var x = slideView!!.translationX + dx
            if (x < 0) {
                x = 0f
            } else if (x > range) {
                x = range.toFloat()
            }
            slideView!!.translationX = x
            tipView?.visibility = View.INVISIBLE
            // The helper's left is pinned at the start padding, so only the translation shown
            // above moves the slider.
            return paddingStart
        }

        override fun onViewCaptured(capturedChild: View, pointerId: Int) {
            super.onViewCaptured(capturedChild, pointerId)
            capturedTop = capturedChild.top
        }

        override fun onViewDragStateChanged(state: Int) {
            super.onViewDragStateChanged(state)
            val w = slideView!!.width
            val range = width - paddingEnd - w - paddingStart
            val left = slideView!!.translationX.toInt()
            if (state == ViewDragHelper.STATE_IDLE) {
                // The slider must be within the last ninth of the range. With range 460, 460 * 8 /
                // 9 is 408 in integer math. A release past the snap threshold leaves the
                // translation at the full range, so the idle state that follows triggers the
                // unlock.
                if (left >= range * 8 / 9) {
                    slideView!!.translationX = 0f
                    unlockListener?.invoke()
                }
            }
            // This runs on every drag state change, so it brings back the tip that the clamp
            // callback hid.
            tipView?.visibility = View.VISIBLE
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            super.onViewReleased(releasedChild, xvel, yvel)
            val left = releasedChild.translationX
            val slideViewWidth: Int = slideView!!.width
            // Here the threshold uses two thirds of the whole width, not of the range: with width
            // 600 the translation must exceed 400. Otherwise a fling of at least 2000 pixels per
            // second also counts.
            if (left > width * 2 / 3 || xvel >= 2000) {
                val x = if (left >= width * 8 / 9) {
                    width - paddingEnd - slideViewWidth - paddingStart
                } else {
                    width - paddingEnd - slideViewWidth - paddingStart
                }
                // The slider jumps straight to the end of the range. The idle check in
                // onViewDragStateChanged then reads this value.
                slideView!!.translationX = x.toFloat()
            } else {
                slideView!!.translationX = 0f
            }
            invalidate()
        }
    })
    private var slideView: View? = null
    private var tipView: GradientTextView? = null
    private var unlockListener: (() -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0, 0)

    override fun computeScroll() {
        super.computeScroll()
        // This keeps redrawing each frame while the helper still has a settle in progress.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    fun setOnUnlockListener(listener: (() -> Unit)?) {
        unlockListener = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // On an empty layout, first() throws NoSuchElementException. That is caught here and
        // rethrown as a NullPointerException.
        val result = runCatching {
            children.first()
        }
        if (result.isFailure) {
            throw NullPointerException("必须要有一个滑动滑块")
        }
        slideView = result.getOrThrow()
        // The tip is the first GradientTextView child, or null if there is none; every use of it
        // is null-safe.
        tipView = children.filterIsInstance<GradientTextView>().firstOrNull()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        // Returning true keeps the rest of the gesture coming to this view.
        return true
    }
}
