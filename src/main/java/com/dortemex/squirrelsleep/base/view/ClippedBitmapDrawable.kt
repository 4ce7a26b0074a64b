/*
 * Shows a scaled sub-rectangle of a bitmap as a drawable. The constructor converts the
 * design-space rectangle into bitmap pixels once, and draw stretches that fixed source region onto
 * whatever bounds the drawable is given. Alpha and colour filter changes go to the one paint and
 * trigger a redraw. The intrinsic size is the source region's pixel size.
 */
package com.dortemex.squirrelsleep.base.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * Draws one part of bitmap, stretched over its bounds. clipRect names that part in a design
 * space originWidth wide (the picture's width as the design gives it); it is scaled to the
 * bitmap's real size, so Rect(0, 422, 500, 669) with originWidth 500 takes the band from 422/500
 * to 669/500 of the width down, whatever the bitmap's resolution.
 */
class ClippedBitmapDrawable(
    private val bitmap: Bitmap,
    clipRect: Rect,
    originWidth: Int
) : Drawable() {

    private val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)

    private val source: Rect = run {
        // Example: a 1000 px wide bitmap with originWidth 500 gives scale 2, so top 422 becomes
        // 844. Each edge is then clamped to the bitmap, so a rectangle that reaches past the
        // bitmap is cut at its edge.
        val scale = bitmap.width.toFloat() / originWidth
        Rect(
            (clipRect.left * scale).toInt().coerceIn(0, bitmap.width),
            (clipRect.top * scale).toInt().coerceIn(0, bitmap.height),
            (clipRect.right * scale).toInt().coerceIn(0, bitmap.width),
            (clipRect.bottom * scale).toInt().coerceIn(0, bitmap.height)
        )
    }

    override fun draw(canvas: Canvas) {
        canvas.drawBitmap(bitmap, source, bounds, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun getIntrinsicWidth(): Int = source.width()

    override fun getIntrinsicHeight(): Int = source.height()
}
