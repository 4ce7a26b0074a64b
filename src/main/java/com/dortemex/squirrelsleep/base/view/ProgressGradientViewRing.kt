/*
 * Draws a progress ring whose progress arc uses the gradient paint from GradientView, over a
 * solid-colored full-circle track. The init block reads ring attributes, gives both paints the
 * stroke settings and replaces drawer so the inherited onDraw draws the arc. onDraw paints the
 * track first and then calls the parent, which runs drawer inside its own save and restore.
 * Progress runs from 0 to 100, at 3.6 degrees per unit.
 */
package com.dortemex.squirrelsleep.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.annotation.IntRange
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.getColorRes

class ProgressGradientViewRing @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
) : GradientView(context, attributeSet) {

    private var ringWidth = dp(14f) // Ширина кольца
    /**
     * -90 is twelve o'clock, so the ring starts 30 degrees clockwise from the top.
     */
    private var startAngle = -90f + 30f // Начальный угол
    private var ringColor = getColorRes(R.color.gradient_ring_track) // Цвет кольца
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val degreesPerUnit = 360f / 100f


    /**
     * The setter does not clamp; IntRange only guides lint.
     */
    var progress: Int = 0
        set(
            @IntRange(
                from = 0, to = 100
            ) value
        ) {
            field = value
            invalidate()
        }

    init {
        val typedArray = context.obtainStyledAttributes(
            attributeSet, R.styleable.ProgressGradientViewRing, 0, 0
        )
        ringColor = typedArray.getColor(R.styleable.ProgressGradientViewRing_ringColor, ringColor)
        progress = typedArray.getInt(R.styleable.ProgressGradientViewRing_progress, progress)
        ringWidth = typedArray.getDimension(R.styleable.ProgressGradientViewRing_ringWidth, ringWidth)
        startAngle = typedArray.getFloat(R.styleable.ProgressGradientViewRing_startAngle, startAngle)
        typedArray.recycle()
        // Runs after the attributes are read so the stroke width matches the XML ringWidth.
        initPaints()

        // Assigning drawer posts an invalidate through the GradientView setter.
        drawer = { canvas,paint ->
            drawProgress(canvas, paint)
        }
    }

    private fun drawTrack(canvas: Canvas) {
        // Inset by half the stroke width so the stroke stays inside the view, e.g. a 14 px ring is
        // inset 7 px.
        val ringRect = RectF(
            ringWidth / 2,
            ringWidth / 2,
            canvas.width - ringWidth / 2,
            canvas.height - ringWidth / 2,
        )
        canvas.drawArc(
            ringRect, startAngle, 360f, false, ringPaint
        )
    }

    private fun drawProgress(canvas: Canvas, paint: Paint) {
        val ringRect = RectF(
            ringWidth / 2,
            ringWidth / 2,
            canvas.width - ringWidth / 2,
            canvas.height - ringWidth / 2,
        )
        // For example, progress 25 gives a 90 degree sweep.
        val sweepAngle = degreesPerUnit * progress
        canvas.drawArc(
            ringRect, startAngle, sweepAngle, false, paint
        )

    }

    private fun initPaints() {
        // Настройка ringPaint
        ringPaint.apply {
            color = ringColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = ringWidth
        }

        // Keeps the gradient shader already set on paint and only turns it into a round-capped
        // stroke.
        paint.apply {
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
            strokeWidth = ringWidth
        }
    }

    override fun onDraw(canvas: Canvas?) {
        if(canvas != null){
            val count = canvas.save()
            try {
                // The track is drawn before the parent call so the progress arc lies on top of it.
                drawTrack(canvas)
                super.onDraw(canvas)
            } finally {
                canvas.restoreToCount(count)
            }
        }
    }
}
