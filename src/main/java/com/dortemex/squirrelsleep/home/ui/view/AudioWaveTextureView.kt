/*
 * Draws a waveform bitmap tinted in one colour and covers the played part of it in a second
 * colour. loadBitmap decodes the image and stores the duration. The progress setter asks for a
 * redraw. onDraw scales the bitmap to the view and lays over it a rectangle whose width is
 * progress divided by duration, times the canvas width. reset drops the bitmap, so nothing is
 * drawn until the next load.
 */
package com.dortemex.squirrelsleep.home.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.withSave
import com.dortemex.squirrelsleep.core.util.image.ImageServiceImpl
import com.dortemex.squirrelsleep.home.R
import java.io.File

class AudioWaveTextureView : View {

    var filterColor = Color.parseColor("#9AACDE")
    var progressColor = Color.parseColor("#506FEE")
    var progress: Long = -1L
        set(value) {
            field = value
            postInvalidate()
        }

    private var duration: Long = -1L

    private var bitmapPaint = Paint()
    private var progressPaint = Paint()

    private var bitmap: Bitmap? = null
    private val dstRect = Rect()
    private val srcRect = Rect()
    private val layerRect = RectF()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        if (attributeSet != null) {
            val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AudioWaveTextureView, 0, 0)
            filterColor = typedArray.getColor(R.styleable.AudioWaveTextureView_filterColor, Color.parseColor("#9AACDE"))
            progressColor = typedArray.getColor(R.styleable.AudioWaveTextureView_progressColor, Color.parseColor("#506FEE"))
            typedArray.recycle()
        }

        // SRC_IN replaces each bitmap pixel's colour with filterColor but keeps its alpha, so the
        // waveform keeps its shape and takes a single tint.
        bitmapPaint.colorFilter = PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_IN)
        progressPaint.color = progressColor
        // SRC_ATOP lets the progress rectangle show only over pixels the bitmap has already drawn
        // in the layer.
        progressPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    }

    fun loadBitmap(bitmapFile: File, duration: Long) {
        // A failed decode, or a null result that trips the !!, is swallowed here. Duration and
        // progress are still set, and onDraw skips drawing while bitmap is null.
        runCatching {
            bitmap =
                ImageServiceImpl.getBitmap(bitmapFile.absolutePath, true)
            srcRect.set(0, 0, bitmap!!.width, bitmap!!.height)
        }
        this.duration = duration
        progress = 0
    }

    fun reset() {
        runCatching {
            bitmap = null
            duration = 0
            progress = 0
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        runCatching {
            canvas?.withSave {

                if (bitmap == null) return@withSave

                layerRect.set(0F, 0F, width.toFloat(), height.toFloat())
                // The offscreen layer holds only the bitmap, so the SRC_ATOP paint blends against
                // the waveform alone and not against what is already on the canvas. restoreToCount
                // then composites the layer back.
                val saved = saveLayer(layerRect, null)
                // Width of the played part, proportional to progress / duration
                val correctProgress = (progress * canvas.width / duration).toInt()

                dstRect.set(0, 0, width, height)
                drawBitmap(bitmap!!, srcRect, dstRect, bitmapPaint)

                // The rectangle runs from the left edge to correctProgress. For example, progress
                // 30000 of duration 60000 on a 400-pixel canvas gives 30000 * 400 / 60000 = 200
                // pixels, half the view.
                dstRect.set(0, 0, correctProgress, height)
                drawRect(dstRect, progressPaint)

                restoreToCount(saved)
            }
        }
    }

    /*
     *FindViewById() 优化类
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Looks an id up once and caches only non-null results, so a later change to the hierarchy is
     * not seen until clearViewCache is called.
     */
    fun findCachedView(i: Int): View? {
        var foundView = viewCache[i]
        if (foundView == null) {
            foundView = findViewById(i)
            foundView?.let { viewCache.put(i, it) }
        }
        return foundView
    }

    fun clearViewCache() {
        viewCache.clear()
    }

}
