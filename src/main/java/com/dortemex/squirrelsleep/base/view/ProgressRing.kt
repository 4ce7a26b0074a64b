/*
 * Draws a ring of colored segments laid end to end from startAngle over a solid full-circle track.
 * setProgress takes percentages and setProgressFloats takes raw degree sweeps, each with a
 * parallel color list; both replace the stored sweeps and colors and invalidate. onDraw draws the
 * track and then the segments inside a save and restore.
 */
package com.dortemex.squirrelsleep.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.IntRange
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.getColorRes

class ProgressRing @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet?
) : View(context, attributeSet) {

    private var ringWidth = dp(14f) // Ширина кольца
    /**
     * -90 is twelve o'clock; arcs run clockwise.
     */
    private var startAngle = -90f // Начальный угол
    private var ringColor = getColorRes(R.color.progress_ring_track) // Цвет кольца
    private var colors: MutableList<Int> = mutableListOf(getColorRes(R.color.progress_ring_default))// Цвета прогресса
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Its color is overwritten for each segment during drawing.
     */
    val segmentPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val degreesPerUnit = 360f / 100f
    private val sweepAngles = mutableListOf<Float>()
    /**
     * Stored as a Paint.Cap ordinal: 0 is BUTT, 1 is ROUND and any other value gives SQUARE.
     */
    private var capStyle = Paint.Cap.BUTT.ordinal


    init {
        val typedArray = context.obtainStyledAttributes(
            attributeSet, R.styleable.ProgressRing, 0, 0
        )
        ringColor = typedArray.getColor(R.styleable.ProgressRing_ringColor, ringColor)
        ringWidth = typedArray.getDimension(R.styleable.ProgressRing_ringWidth, ringWidth)
        startAngle = typedArray.getFloat(R.styleable.ProgressRing_startAngle, startAngle)
        capStyle = typedArray.getInt(R.styleable.ProgressRing_capStyle, capStyle)
        typedArray.recycle()
        initPaints()
    }


    private fun drawTrack(canvas: Canvas) {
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

    private fun drawSegments(canvas: Canvas) {
        // The angle where the last segment ends, e.g. start -90 with sweeps 90 and 45 gives 45;
        // the last segment is drawn from 0 to 45 and the first from -90 to 0.
        val totalAngle = startAngle + if (sweepAngles.isEmpty())0f else sweepAngles.reduce{ sum,it -> sum + it }
        var angle = totalAngle
        // zip drops unmatched sweeps or colors. Drawing runs backwards from the end, so earlier
        // segments are painted over later ones where caps overlap. A 0 color is not drawn, but its
        // sweep still moves the angle, so the segments before it keep their places.
        sweepAngles.zip(colors).reversed().forEach { (sweepAngle, color) ->
            if (color != 0) {
                segmentPaint.color = color
                canvas.drawArc(
                    RectF(
                        ringWidth / 2,
                        ringWidth / 2,
                        canvas.width - ringWidth / 2,
                        canvas.height - ringWidth / 2
                    ),
                    angle - sweepAngle,
                    sweepAngle,
                    false,
                    segmentPaint
                )
            }
            angle -= sweepAngle
        }
    }

    private fun initPaints() {
        // Настройка ringPaint
        ringPaint.apply {
            color = ringColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = ringWidth
        }
        when (capStyle) {
            Paint.Cap.BUTT.ordinal -> segmentPaint.apply { strokeCap = Paint.Cap.BUTT }
            Paint.Cap.ROUND.ordinal -> segmentPaint.apply { strokeCap = Paint.Cap.ROUND }
            else -> segmentPaint.apply { strokeCap = Paint.Cap.SQUARE }
        }
        segmentPaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = ringWidth
        }
    }

    fun setProgress(
        @IntRange(
            from = 0, to = 100
        ) progress: List<Int>, @ColorInt colors: List<Int>
    ) {
        this.sweepAngles.clear()
        this.sweepAngles.addAll(progress.map {
            // Percent to degrees, e.g. 30 becomes 108.
            degreesPerUnit * it
        })
        this.colors.clear()
        this.colors.addAll(colors)
        invalidate()
    }

    /**
     * The values are used as degrees with no conversion.
     */
    fun setProgressFloats(progress: FloatArray, @ColorInt colors: List<Int>) {
        this.sweepAngles.clear()
        this.sweepAngles.addAll(progress.toList())
        this.colors.clear()
        this.colors.addAll(colors)
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas != null) {
            val count = canvas.save()
            try {
                // The track is drawn before the segments so they cover it.
                super.onDraw(canvas)
                drawTrack(canvas)
                drawSegments(canvas)
            } finally {
                canvas.restoreToCount(count)
            }
        }
    }
}
