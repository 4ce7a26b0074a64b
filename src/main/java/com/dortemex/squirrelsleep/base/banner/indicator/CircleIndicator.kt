/*
 * Draws a banner's page dots from two numbers that the banner pushes in through onPageChanged. A
 * new count triggers re-measuring, and any call triggers a redraw. onMeasure and onDraw use the
 * same radius and gap, so the dots exactly fill the measured width. With one page or none, the
 * view measures 0 by 0 and draws nothing.
 */
package com.dortemex.squirrelsleep.base.banner.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.dortemex.squirrelsleep.core.ext.dp

/**
 * A row of dots under a banner, one a page, the current page's dot in the selected colour.
 */
class CircleIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var count = 0
    private var current = 0
    private val radius = 3f.dp

    var normalColor: Int = Color.parseColor("#66FFFFFF")
    var selectedColor: Int = Color.WHITE

    /**
     * Gap between two dots, px.
     */
    var indicatorSpace: Int = 4.dp
        set(value) {
            field = value
            requestLayout()
        }

    fun onPageChanged(count: Int, current: Int) {
        val sizeChanged = count != this.count
        this.count = count
        this.current = current
        if (sizeChanged) requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val diameter = (radius * 2).toInt()
        // Example at density 3: the radius of 9 gives a diameter of 18 and the gap is 12, so three
        // dots measure 3 * 18 + 2 * 12 = 78 px wide.
        val width = if (count <= 1) 0 else count * diameter + (count - 1) * indicatorSpace
        setMeasuredDimension(width, if (count <= 1) 0 else diameter)
    }

    override fun onDraw(canvas: Canvas) {
        if (count <= 1) return
        for (i in 0 until count) {
            paint.color = if (i == current) selectedColor else normalColor
            val cx = radius + i * (radius * 2 + indicatorSpace)
            canvas.drawCircle(cx, radius, radius, paint)
        }
    }
}
