/*
 * TextView whose text paint gets a diagonal linear-gradient shader that slides horizontally in a
 * loop while the view is attached and visible. updateGradient rebuilds the gradient from the
 * measured text on each global layout, and a self-reposting runnable shifts it with a translation
 * matrix and redraws every 30 ms. Attaching, text changes and becoming visible start the loop;
 * detaching or any other visibility stops it. The running flag keeps one runnable posted at a
 * time.
 */
package com.dortemex.squirrelsleep.base.view

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatTextView

class GradientTextView : AppCompatTextView {
    /**
     * Rebuilt on layout and read by each animation tick.
     */
    private var gradient: LinearGradient? = null
    private var matrix: Matrix? = null
    /**
     * Horizontal shift of the gradient in pixels.
     */
    private var offset = 0f
    private var textWidth = 0f
    private var running = false
    private var scrollRunnable: Runnable? = null
    /**
     * Held in a field so the same instance can be removed on detach.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { updateGradient() }


    val viewCache = mutableMapOf<Int, View>()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    init {
        initGradient()
    }

    private fun initGradient() {
        matrix = Matrix()

        // layoutListener is registered while attached and runs on every layout pass, so a text
        // change takes effect after the next layout.
    }

    private fun updateGradient() {
        // Needs a measured width and some text; until then each tick applies a null or stale
        // gradient.
        if (width <= 0 || text.isEmpty()) return

        // The width is measured on the text without its first character.
        val subText = text.drop(1).toString()
        textWidth = paint.measureText(subText)

        // The gradient runs from the origin to (1.5w, 0.8w), where w is the measured width, so w =
        // 100 px ends it at (150, 80); CLAMP extends the end colors beyond that.
        gradient = LinearGradient(
            0f, 0f,
            1.5f * textWidth, 0.8f * textWidth,
            intArrayOf(0xFFA3B7E8.toInt(), 0xFFE8EFFF.toInt(), 0xFFA3B7E8.toInt()),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP
        )
    }

    fun startAnimation() {
        // Returns while running, so repeated calls never post a second runnable.
        if (running || text.isEmpty()) return

        running = true
        scrollRunnable = object : Runnable {
            override fun run() {
                offset += 8f
                // Wraps once past the right edge: with width 300 and textWidth 100, an offset of
                // 408 exceeds 400 and resets to -100.
                if (offset > width + textWidth) {
                    offset = -textWidth
                }
                matrix?.setTranslate(offset, 0f)
                gradient?.setLocalMatrix(matrix)
                // Reassigned every tick so a gradient rebuilt by layout is picked up.
                paint.shader = gradient
                invalidate()

                // Reposts itself only while running; stopAnimation also removes a pending post.
                if (running) {
                    postDelayed(this, 30)
                }
            }
        }
        post(scrollRunnable!!)
    }

    fun stopAnimation() {
        running = false
        scrollRunnable?.let { removeCallbacks(it) }
        scrollRunnable = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered on attach and removed on detach, so the listener is not left on the tree
        // observer.
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        startAnimation()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Starts the loop if it is idle; a loop that is already running continues and picks up the
        // new gradient after the next layout.
        if (isAttachedToWindow && visibility == View.VISIBLE) startAnimation()
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Any non-visible state stops the loop, and showing the view restarts it.
        if (visibility == View.VISIBLE) startAnimation()
        else stopAnimation()
    }

    /**
     * 清空View缓存
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * 查找View并缓存
     */
    open fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
