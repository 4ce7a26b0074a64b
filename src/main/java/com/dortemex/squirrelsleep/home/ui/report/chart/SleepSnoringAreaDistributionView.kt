package com.dortemex.squirrelsleep.home.ui.report.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.toColorInt
import com.dortemex.squirrelsleep.core.ext.TimeUtils
import com.dortemex.squirrelsleep.core.ext.dp

/**
 * 鼾声区域分布：每个 (时间, 数值) 在时间轴上画一根柱子，柱高按最大值缩放。
 */
class SleepSnoringAreaDistributionView @JvmOverloads constructor(
    context: Context, attrRes: AttributeSet?, defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : View(context, attrRes, defStyleAttr, defStyleRes) {

    companion object {
        val chartWidth = dp(272f)
        val chartHeight = dp(125f)
        val leftPadding = dp(30f)
        val bottomPadding = dp(40f)
        val barWidth = dp(4f)
    }

    private var snoringData: MutableList<Pair<Long, Int>> = mutableListOf()

    private val barPaint: Paint by lazy {
        Paint().apply {
            color = "#5564B8".toColorInt()
            style = Paint.Style.FILL
            isAntiAlias = true
        }
    }

    private val xAxisTextPaint: Paint by lazy {
        Paint().apply {
            color = "#B5C2E3".toColorInt()
            textSize = dp(10f)
            style = Paint.Style.FILL
        }
    }

    private val axisLinePaint: Paint by lazy {
        Paint().apply {
            color = "#676C87".toColorInt()
            strokeWidth = dp(1f)
            style = Paint.Style.STROKE
            pathEffect = DashPathEffect(floatArrayOf(dp(4f), dp(4f)), dp(2f))
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val baseY = height - bottomPadding
        // 三条等分参考线
        for (i in 0..2) {
            val y = baseY - chartHeight * i / 2f
            canvas.drawLine(leftPadding, y, leftPadding + chartWidth, y, axisLinePaint)
        }
        if (snoringData.isEmpty()) return
        val sorted = snoringData.sortedBy { it.first }
        val minTime = sorted.first().first
        val maxTime = sorted.last().first
        val maxValue = sorted.maxOf { it.second }.coerceAtLeast(1)
        val timeSpan = (maxTime - minTime).coerceAtLeast(1L).toFloat()
        sorted.forEach {
            val x = leftPadding + (it.first - minTime) / timeSpan * chartWidth
            val barHeight = chartHeight * it.second.coerceAtLeast(0) / maxValue
            canvas.drawRect(x - barWidth / 2, baseY - barHeight, x + barWidth / 2, baseY, barPaint)
        }
        listOf(
            "入睡" to minTime,
            "醒来" to maxTime
        ).zip(listOf(leftPadding, leftPadding + chartWidth)).forEach { (label, x) ->
            val time = TimeUtils.format(label.second, "HH:mm")
            canvas.drawText(time, x - xAxisTextPaint.measureText(time) / 2, height - dp(6f), xAxisTextPaint)
            canvas.drawText(label.first, x - xAxisTextPaint.measureText(label.first) / 2, height - dp(20f), xAxisTextPaint)
        }
    }

    /**
     * The list is copied, so later changes to the caller's list have no effect.
     */
    fun setSnoringAreaData(list: List<Pair<Long, Int>>) {
        snoringData.apply {
            clear()
            addAll(list)
        }
        postInvalidate()
    }
}
