/*
 * Draws a donut chart in a custom View: each segment's first value, taken as a share of the sum of
 * all first values, becomes a clockwise arc in the segment's color, starting at twelve o'clock.
 * Setting segments copies the pairs into the backing list and posts a redraw. onDraw turns the
 * values into fractions and passes them to drawArcs, then to drawLeaderGroups. drawLeaderGroups
 * sorts segments into quadrants by their midpoint, and drawLeaderGroup draws leader lines and
 * pill-shaped percent labels above or below the ring for each quadrant. onSizeChanged may shrink
 * the label text so "100%" fits a fixed box.
 */
package com.dortemex.squirrelsleep.home.ui.report.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.dortemex.squirrelsleep.core.ext.dp
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

class ProgressRingWithData(context: Context, attrs: AttributeSet?) : View(
    context, attrs
) {
    private var strokeWidth: Float = dp(18f)
    /**
     * Outer diameter of the ring; the arc's stroke is centred on a radius of (82 - 18) / 2 = 32dp,
     * so its outer edge sits at 41dp.
     */
    private var ringDiameter: Float = dp(82f)

    private val arcPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.BUTT
            // The label is needed because inside apply a bare strokeWidth would resolve to the
            // Paint's own property rather than the view's field.
            strokeWidth = this@ProgressRingWithData.strokeWidth
        }

    private val guidePaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.BUTT
            color = Color.parseColor("#9495A7")
            strokeWidth = dp(1f)
        }

    private val labelBackgroundPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.BUTT
            color = Color.WHITE
        }

    /**
     * Scratch rect shared by drawPercentLabel and onSizeChanged; each call overwrites it before
     * reading.
     */
    val textBounds = Rect()
    private val textPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = dp(8f)
            color = Color.parseColor("#0E174C")
        }

    private val fullSweep = 360f
    /**
     * Android measures canvas angles clockwise from three o'clock, so -90 puts the first arc at
     * twelve o'clock.
     */
    private var startAngle = -90f

    // Assigning replaces the contents of the backing list and redraws the view.
    var segments: List<Pair<Int, Int>> = mutableListOf()
        set(value) {
            (field as MutableList<Pair<Int, Int>>).run {
                clear()
                addAll(value)
            }
            postInvalidate()
        }

    private fun drawArcs(canvas: Canvas, arcRatios: List<Pair<Float, Int>>) {
        // A local copy advances through the segments, so the field stays at -90 for the next draw.
        var startAngle = startAngle
        // Inset by half the stroke width so that the stroke's outer edge matches ringDiameter.
        val arcRect = RectF(
            canvas.width / 2 - (ringDiameter - strokeWidth) / 2,
            canvas.height / 2 - (ringDiameter - strokeWidth) / 2,
            canvas.width / 2 + (ringDiameter - strokeWidth) / 2,
            canvas.height / 2 + (ringDiameter - strokeWidth) / 2
        )
        arcRatios.forEach { (ratio, color) ->
            arcPaint.color = color
            canvas.drawArc(
                arcRect, startAngle, ratio * fullSweep, false, arcPaint
            )
            // Each arc begins where the previous one ended, so ratios that sum to 1 close the ring
            // exactly.
            startAngle += ratio * fullSweep
        }
    }

    private fun drawLeaderGroups(canvas: Canvas, ratios: List<Float>) {

        val cumulativeRatios = mutableListOf<Float>()
        var cumulativeSum = 0f

        ratios.forEach { ratio ->
            cumulativeSum += ratio
            // Records the segment's midpoint as a fraction of a full turn, which is the point
            // where its leader line will attach.
            cumulativeRatios.add(cumulativeSum - ratio / 2)
        }

        // These lookups rely on the midpoints rising, which holds while all ratios are
        // non-negative; a strict > puts a midpoint of exactly 0.25 in the earlier quadrant.
        val aboveQuad1 = cumulativeRatios.indexOfFirst { it > 0.25 }
        val aboveQuad2 = cumulativeRatios.indexOfFirst { it > 0.5 }
        val aboveQuad3 = cumulativeRatios.indexOfFirst { it > 0.75 }

        // Each pair is (segment fraction, midpoint fraction), which is the shape drawLeaderGroup
        // reads.
        val ratios2Ratios = ratios.zip(cumulativeRatios)

        // Example: ratios 0.1, 0.3, 0.6 give midpoints 0.05, 0.25, 0.7, so aboveQuad1 = aboveQuad2
        // = 2 and aboveQuad3 = -1. That takes the third branch: [0,2) top-right, an empty [2,2)
        // bottom-right, and [2,3) bottom-left.
        when {
            aboveQuad1 == -1 -> {
                // 全部在第一象限
                drawLeaderGroup(
                    canvas, ratios2Ratios, 1, 1
                )
            }

            aboveQuad2 == -1 -> {
                // 前部分属于第一象限，其余属于第四象限
                drawLeaderGroup(
                    canvas, ratios2Ratios.subList(0, aboveQuad1), 1, 1
                )
                drawLeaderGroup(
                    canvas, ratios2Ratios.subList(aboveQuad1, ratios2Ratios.size), 1, -1
                )
            }

            aboveQuad3 == -1 -> {
                // 依次属于第一象限，第四象限，第三象限
                drawLeaderGroup(
                    canvas, ratios2Ratios.subList(0, aboveQuad1), 1, 1
                )
                drawLeaderGroup(
                    canvas,
                    ratios2Ratios.subList(aboveQuad1, aboveQuad2),
                    1,
                    -1
                )
                drawLeaderGroup(
                    canvas,
                    ratios2Ratios.subList(aboveQuad2, ratios2Ratios.size),
                    -1,
                    -1
                )
            }

            else -> {
                // 依次属于第一象限，第四象限，第三象限，第二象限
                drawLeaderGroup(
                    canvas, ratios2Ratios.subList(0, aboveQuad1), 1, 1
                )
                drawLeaderGroup(
                    canvas,
                    ratios2Ratios.subList(aboveQuad1, aboveQuad2),
                    1,
                    -1
                )
                drawLeaderGroup(
                    canvas,
                    ratios2Ratios.subList(aboveQuad2, aboveQuad3),
                    -1,
                    -1
                )
                drawLeaderGroup(
                    canvas,
                    ratios2Ratios.subList(aboveQuad3, ratios2Ratios.size),
                    -1,
                    1
                )
            }
        }
    }

    private fun drawPercentLabel(canvas: Canvas, percent: Int, centerX: Float, centerY: Float) {
        // Zero or negative percentages get neither a pill nor text.
        if (percent <= 0) return
        // A 22×12dp rect with 6dp corner radii forms a pill centred on the label point.
        canvas.drawRoundRect(
            centerX - dp(11f),
            centerY - dp(6f),
            centerX + dp(11f),
            centerY + dp(6f),
            dp(6f),
            dp(6f),
            labelBackgroundPaint,
        )

        val displayText = "$percent%"
        textPaint.getTextBounds(displayText, 0, displayText.length, textBounds)
        // Centred horizontally by the measured width; the baseline is offset by half the glyph
        // height so the text sits roughly in the middle of the pill.
        canvas.drawText(
            displayText,
            centerX - (textPaint.measureText(displayText) / 2),
            centerY + (textBounds.height() / 2),
            textPaint,
        )
    }

    // Draws leader lines and percent labels for the segments of one quadrant;
    // qXSymbol and qYSymbol give the quadrant's horizontal and vertical direction.
    private fun drawLeaderGroup(
        canvas: Canvas,
        ratios: List<Pair<Float, Float>>,
        qXSymbol: Int,
        qYSymbol: Int
    ) {
        val labelSpacing = dp(58f)
        // Guards against the division by abs(...) below when either direction is zero.
        if (qXSymbol * qYSymbol == 0) return
        if (ratios.isEmpty()) return
        // Reduces any non-zero value to ±1, so callers may pass any magnitude.
        val realQXSymbol = qXSymbol / abs(qXSymbol)
        val realQYSymbol = qYSymbol / abs(qYSymbol)
        val centerX = canvas.width / 2
        // With labelSpacing 58dp, 左侧对齐 lands 15.7dp from centre, 中部对齐 42.3dp, and 顶部对齐 29dp, on
        // the side given by realQXSymbol.
        val 左侧对齐 = centerX + ((labelSpacing - dp(44f)) / 3 + dp(11f)) * realQXSymbol
        val 中部对齐 =
            centerX + ((labelSpacing - dp(44f)) / 3 * 2 + dp(33f)) * realQXSymbol
        val 顶部对齐 = centerX + labelSpacing / 2 * realQXSymbol
        // Positive realQYSymbol places labels above the ring: text 50dp from centre, leader stub
        // from 44dp to 41dp, which is level with the ring's outer radius.
        val textBottom = canvas.height / 2 - dp(50f) * realQYSymbol
        val leaderTop = canvas.height / 2 - dp(44f) * realQYSymbol
        val leaderBottom = canvas.height / 2 - dp(41f) * realQYSymbol
        // Keeps only segments whose rounded percentage is above zero. A NaN ratio makes roundToInt
        // throw, and runCatching maps that to 0, so such a segment is dropped.
        val groupSize = ratios.filter {
            runCatching { (it.first * 100).roundToInt() }.getOrElse { 0 } > 0
        }
        // At most two labels per quadrant: keep the two smallest segments
        val labelGroup =
            if (groupSize.size > 2) groupSize.sortedBy { it.first }.subList(0, 2) else groupSize
        if (labelGroup.size == 2) {
            // Converts the midpoint fraction to radians; x uses sin and y uses -cos, so 0 points
            // up and 0.25 points right, matching the arcs' clockwise order from the top.
            val radians = labelGroup.first().second * 2 * Math.PI
            val dotX =
                (canvas.width / 2 + (ringDiameter / 2) * sin(radians)).toFloat()
            val dotY =
                (canvas.height / 2 - (ringDiameter / 2) * cos(radians)).toFloat()
            // Each leader is a short vertical stub under the label plus a slanted line to a dot on
            // the ring's outer edge.
            canvas.drawLine(
                左侧对齐,
                leaderTop,
                左侧对齐,
                leaderBottom,
                guidePaint
            )
            canvas.drawLine(
                左侧对齐,
                leaderBottom,
                dotX,
                dotY,
                guidePaint
            )
            drawPercentLabel(
                canvas,
                (labelGroup.first().first * 100).roundToInt(),
                左侧对齐,
                textBottom
            )
            // In the two-label case, the second label takes the farther column, 中部对齐, so the two
            // 22dp pills do not overlap.
            val lastRadians = labelGroup.last().second * 2 * Math.PI
            val lastDotX =
                (canvas.width / 2 + (ringDiameter / 2) * sin(lastRadians)).toFloat()
            val lastDotY =
                (canvas.height / 2 - (ringDiameter / 2) * cos(lastRadians)).toFloat()
            canvas.drawLine(
                中部对齐,
                leaderTop,
                中部对齐,
                leaderBottom,
                guidePaint
            )
            canvas.drawLine(
                中部对齐,
                leaderBottom,
                lastDotX,
                lastDotY,
                guidePaint
            )
            drawPercentLabel(
                canvas,
                (labelGroup.last().first * 100).roundToInt(),
                中部对齐,
                textBottom
            )
        } else if (labelGroup.isNotEmpty()) {
            // A lone label uses the column between the two, 顶部对齐.
            val radians = labelGroup.first().second * 2 * Math.PI
            val dotX =
                (canvas.width / 2 + (ringDiameter / 2) * sin(radians)).toFloat()
            val dotY =
                (canvas.height / 2 - (ringDiameter / 2) * cos(radians)).toFloat()
            canvas.drawLine(
                顶部对齐,
                leaderTop,
                顶部对齐,
                leaderBottom,
                guidePaint
            )
            canvas.drawLine(
                顶部对齐,
                leaderBottom,
                dotX,
                dotY,
                guidePaint
            )
            drawPercentLabel(
                canvas,
                (labelGroup.first().first * 100).roundToInt(),
                顶部对齐,
                textBottom
            )
        }
    }

    override fun onDraw(canvas: Canvas?) {

        canvas?.run {
            // save/restoreToCount in finally leaves the canvas state unchanged even if drawing
            // throws.
            val sc = save()
            try {
                super.onDraw(this)

                // Sum of the first values; the Int is converted to Float below so each division
                // yields a fraction, not an integer.
                val total = segments.sumOf { it.first }

                val percent2Color: List<Pair<Float, Int>> =
                    segments.map { segment -> segment.first / total.toFloat() to segment.second }

                drawArcs(this, percent2Color)
                // Arcs are drawn first, so leader lines and labels paint over them.
                drawLeaderGroups(this, percent2Color.map { it.first })
            } finally {
                restoreToCount(sc)
            }
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val textWidth = textPaint.measureText("100%")
        textPaint.getTextBounds("100%", 0, 4, textBounds)
        // Scale is the smallest of 1, 10dp over the "100%" height, and 16dp over its width. For
        // example, if "100%" measures 20dp wide and fits in height, textSize shrinks to 0.8 times
        // its value; the text never grows.
        val scale = min(
            1f,
            min(
                dp(10f) / (textBounds.height()),
                dp(16f) / (textWidth)
            )
        )
        // The factor multiplies the current textSize, so each size change scales the
        // already-adjusted value.
        textPaint.textSize *= scale
    }
}
