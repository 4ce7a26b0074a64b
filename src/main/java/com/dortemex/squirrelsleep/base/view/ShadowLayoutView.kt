/*
 * Paints a blurred shadow shape (circle, rounded rectangle or plain rectangle) in shadowColor,
 * with corner, blur, spread and offset values read once from XML attributes in init. layout
 * enlarges the bounds the parent assigns by blurRadius plus spread on every side and shifts them
 * by the offsets, so the shadow can extend past the laid-out area. onDraw hands the canvas and the
 * preconfigured paint to the replaceable drawer lambda, whose default shape depends on circular
 * and cornerRadius. Assigning a new drawer schedules a redraw.
 */
package com.dortemex.squirrelsleep.base.view

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.dp
import kotlin.math.min

/**
 * <br></br>   description   :View阴影实现
 */
class ShadowLayoutView @JvmOverloads constructor(
    context: Context,
    attrRes: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) :
    View(context, attrRes, defStyleAttr, defStyleRes) {
    /**
     * Configured once in init and passed to every drawer call.
     */
    private val paint = Paint()
    private var cornerRadius = 0f
    private var blurRadius = 0f
    private var spread = 0f
    private var shadowColor = 0
    private var blurStyle = 0
    private var offsetX = 0
    private var offsetY = 0
    private var circular = false

    /**
     * The condition holds whenever cornerRadius is positive, so a positive radius picks a circle
     * when circular and a rounded rectangle otherwise, and zero or less picks a plain rectangle.
     */
    var drawer: (Canvas, Paint) -> Unit = { canvas, p ->
        if (circular && cornerRadius.compareTo(0f) > 0.05f) {
            // Centered on the canvas shifted back by the offsets; with a 120x100 canvas and
            // blurRadius 10 the radius is min(110, 90)/2 = 45.
            canvas.drawCircle(
                (canvas.width / 2 - offsetX).toFloat(),
                (canvas.height / 2 - offsetY).toFloat(),
                (min(
                    (canvas.width - blurRadius).toDouble(),
                    (canvas.height - blurRadius).toDouble()
                ) / 2).toFloat(),
                p
            )
        } else if (!circular && cornerRadius.compareTo(0f) > 0.05f) {
            // Inset by blurRadius on every side so the blur has room to fade inside the canvas.
            canvas.drawRoundRect(
                RectF(
                    blurRadius, blurRadius,
                    (canvas.width - blurRadius),
                    (canvas.height - blurRadius)
                ),
                cornerRadius, cornerRadius, p
            )
        } else {
            canvas.drawRect(
                RectF(
                    blurRadius, blurRadius,
                    canvas.width - blurRadius, canvas.height - blurRadius
                ), p
            )
        }
    }
        set(value) {
            field = value
            // postInvalidate makes the next draw use the new drawer and may be called off the UI
            // thread.
            postInvalidate()
        }

    init {
        if (attrRes != null) {
            val a =
                context.obtainStyledAttributes(attrRes, R.styleable.ShadowLayoutView, 0, 0)
            cornerRadius = a.getFloat(R.styleable.ShadowLayoutView_cornerRadius, 0f).dp
            blurRadius = a.getFloat(R.styleable.ShadowLayoutView_blurRadius, 0f).dp
            spread = a.getFloat(R.styleable.ShadowLayoutView_spread, 0f).dp
            shadowColor =
                a.getColor(R.styleable.ShadowLayoutView_shadowColor, 0)
            blurStyle = a.getInt(R.styleable.ShadowLayoutView_blurStyle, blurStyle)
            offsetX = a.getInt(R.styleable.ShadowLayoutView_offsetX, 0).dp
            offsetY = a.getInt(R.styleable.ShadowLayoutView_offsetY, 0).dp
            circular = a.getBoolean(R.styleable.ShadowLayoutView_circular, false)
            a.recycle()
        }
        paint.isAntiAlias = true
        paint.isDither = true
        paint.color = this.shadowColor
        // The mask filter is attached only for a positive blur, since BlurMaskFilter rejects a
        // radius of zero or less.
        if (blurRadius > 0) {
            // 1 maps to SOLID, 2 to OUTER, 3 to INNER, anything else to NORMAL.
            val maskStyle = when (blurStyle) {
                1 -> BlurMaskFilter.Blur.SOLID
                2 -> BlurMaskFilter.Blur.OUTER
                3 -> BlurMaskFilter.Blur.INNER
                else -> BlurMaskFilter.Blur.NORMAL
            }
            paint.color = shadowColor
            paint.maskFilter = BlurMaskFilter(blurRadius, maskStyle)
        }
    }

    override fun layout(l: Int, t: Int, r: Int, b: Int) {
        // Example: blurRadius 8, spread 4, offsetX 2 with parent l=100, r=200 gives horizontal
        // bounds 90 to 214.
        super.layout(
            (l - blurRadius - spread + offsetX).toInt(),
            (t - blurRadius - spread + offsetY).toInt(),
            (r + blurRadius + spread + offsetX).toInt(),
            (b + blurRadius + spread + offsetY).toInt()
        )
    }

    override fun onDraw(canvas: Canvas?) {
        if(canvas == null)return
        // Saving and restoring keeps any transform or clip that a drawer applies from affecting
        // later drawing.
        val sc = canvas.save()
        try {
            drawer(canvas, paint)
        }finally {
            canvas.restoreToCount(sc)
        }
    }
}
