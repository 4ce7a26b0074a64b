/*
 * Draws a line chart of integer points, with dashed horizontal grid lines and labels on the left,
 * labels along the bottom, an optional centred header and a line at the average value. setPoints
 * stores the points and runs calculateChartData, which picks the grid steps, fills xLabels and
 * yLabels, builds linePath and sets latestValue and latestOffset. onDraw then only reads that
 * shared state, so the chart shows nothing useful until setPoints has been called. The chart
 * geometry is fixed in dp by the companion values; only the canvas height is read, to anchor
 * everything to the bottom edge.
 */
package com.dortemex.squirrelsleep.home.ui.report.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.dortemex.squirrelsleep.core.ext.dp
import kotlin.math.min

/**
 * 曲线图表，带底部和左侧坐标
 *
 */
class SleepTrendsView : View {
    /**
     * Fixed layout sizes. The plot spans chartWidth by chartHeight, starts chartLeft from the left
     * edge and has its bottom bottomMargin above the view's bottom.
     */
    companion object {
        val chartWidth = dp(263f)
        val xAxisHeight = dp(28f)
        val chartLeft = dp(59f)
        val yAxisLabelWidth = dp(36f)
        val chartHeight = dp(156f)
        val bottomMargin = dp(40f)
    }

    constructor(context: Context, attrRes: AttributeSet?) : this(context, attrRes, 0, 0)

    constructor(context: Context, attrRes: AttributeSet?, defStyleAttr: Int) : this(context, attrRes, defStyleAttr, 0)

    constructor(context: Context, attrRes: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrRes,
        defStyleAttr,
        defStyleRes
    )

    /**
     * Formatters turn grid values into label text. A null formatter yields empty labels, which are
     * skipped when drawing but still take up a grid slot.
     */
    var yLabelFormatter: ((value: Int) -> String)? = null
    var headerValueFormatter: ((value: Int) -> String)? = null
    var xLabelFormatter: ((value: Int) -> String)? = null

    // 表头格式，有一个参数
    var headerFormat: String? = null
    private var latestValue = 0
    private var latestOffset = 0f

    private val points = mutableListOf<Pair<Int, Int>>()
    private val xLabels = mutableListOf<String>()
    private val yLabels = mutableListOf<String>()
    /**
     * For each range, second is the preferred grid step (zero or less means automatic) and first
     * sets the grid offset through first % step.
     */
    var xRange = Pair(0, 0)
    var yRange = Pair(0, 0)

    /**
     * 曲线路径和绘制曲线的画笔
     */
    private val linePath = Path()
    private val linePaint: Paint by lazy {
        Paint().apply {
            color = Color.parseColor("#A8B0DF")
            strokeWidth = dp(1f)
            style = Paint.Style.STROKE
        }
    }

    /**
     * 表头画笔
     */
    private val titleTextPaint: Paint by lazy {
        Paint().apply {
            color = Color.WHITE
            textSize = dp(12f)
        }
    }

    /**
     * 底部时间画笔
     */
    private val xAxisTextPaint: Paint by lazy {
        Paint().apply {
            color = Color.parseColor("#B5C2E3")
            textSize = dp(10f)
        }
    }

    private val xAxisTitleTextPaint: Paint by lazy {
        Paint().apply {
            color = Color.parseColor("#B5C2E3")
            textSize = dp(8f)
        }
    }

    private val yAverageLinePaint: Paint by lazy {
        Paint().apply {
            color = Color.parseColor("#004DFD")
            textSize = 1f
        }
    }

    /**
     * 用于绘制Y轴的画笔
     */
    private val yAxisLinePaint: Paint by lazy {
        Paint().apply {
            color = Color.parseColor("#676C87")
            strokeWidth = dp(1f)
            style = Paint.Style.FILL_AND_STROKE
            pathEffect = DashPathEffect(floatArrayOf(dp(4f), dp(4f)), dp(2f))
        }
    }

    private val yAxisTextPaint: Paint by lazy {
        Paint().apply {
            color = Color.parseColor("#F2F3F7")
            textSize = dp(10f) // 根据需要调整文本大小
            style = Paint.Style.FILL
        }
    }

    private fun calculateChartData() {
        if (points.isEmpty()) {
            return
        }

        /** 底部坐标点相关信息 */
        val xPointList = points.map { it.first }.sortedDescending()
        val maxX = xPointList.first()
        val minX = xPointList.last()

        // Picks the x step. Automatic mode aims for four intervals, for example x from 0 to 20
        // gives 5. Otherwise the step is a multiple of xRange.second: with second 1 and a span of
        // 20, ((20-1)/1/4+1)*1 = 5.
        val step = if (xRange.second <= 0) {
            // 期望有4~5个横坐标
            val calcStep = (maxX - minX) / 4
            if (calcStep <= 0) 1 else calcStep
        } else {
            val diff = maxX - minX
            if (diff > xRange.second * 4) { // 显示的格子个数太多了
                ((diff - 1) / xRange.second / 4 + 1) * xRange.second
            } else {
                xRange.second
            }
        }
        // Rounds minX down and maxX up onto the grid shifted by xRange.first % step. For example,
        // with first 2, step 5 and x from 13 to 24, this gives xStart 12 and xEnd 27.
        var xStart = (minX - xRange.first % step) / step * step + xRange.first % step
        var xEnd = (maxX - xRange.first % step + step - 1) / step * step + xRange.first % step

        // 防止坐标点过于靠边缘
        xLabels.clear()
        (xStart..xEnd step step).forEach { value ->
            val label = xLabelFormatter?.invoke(value) ?: ""
            xLabels.add(label)
        }

        // With fewer than five labels, the range grows by one step on each side and the label list
        // is left as it is. drawXAxisLabels pads the labels with one empty entry at each end so
        // they line up with this wider range again.
        if (xLabels.size < 5) {
            xStart -= step
            xEnd += step
        }

        /** 左侧坐标点相关信息 */
        val yPointList = points.map { it.second }.sortedDescending()
        val maxY = yPointList.first()
        val minY = yPointList.last()

        val ySectionCount = 5
        // Same step logic as for x, but against five sections. With yRange.second 10 and a span of
        // 120, multi is 119/10/5+1 = 3, giving a step of 30.
        val step1 = if (yRange.second <= 0) {
            val newStep = (maxY - minY) / (ySectionCount - 1)
            if (newStep <= 0) 1 else newStep
        } else {
            val diff = (maxY - minY)
            if (diff > yRange.second * ySectionCount) { // 显示的格子个数太多了
                val multi = (diff - 1) / yRange.second / ySectionCount + 1
                yRange.second * multi
            } else {
                yRange.second
            }
        }

        // yStart and yEnd are multiples of step1 and are pushed about one step past the data, and
        // yStart is kept at zero or above. For example, with step 10 and y from 35 to 95, this
        // gives 30 and 100. A value of exactly 30 would give a yStart of 20.
        var yStart = if ((minY - yRange.first % step1 - 1) / step1 * step1 < 0) 0 else (minY - yRange.first % step1 - 1) / step1 * step1
        var yEnd = (maxY - yRange.first % step1 + step1 + 1) / step1 * step1

        // latestValue is the mean of all y values. latestOffset counts how many grid intervals it
        // lies above yStart, so an average of 62 with yStart 30 and step 10 gives 3.2.
        // drawYAxisLabels multiplies this by the pixel gap between grid lines.
        latestValue = yPointList.average().toInt()
        latestOffset = (latestValue - yStart).toFloat() / step1

        yLabels.clear()
        (yStart..yEnd step step1).forEach { value ->
            val label = yLabelFormatter?.invoke(value) ?: ""
            yLabels.add(label)
        }

        linePath.reset()

        val pointList = points.sortedBy { it.first }
        // Scales each point so that xStart..xEnd fills chartWidth and yStart..yEnd fills
        // chartHeight. y is negated so that larger values point up from a bottom origin. The path
        // is shifted into the plot area here, and onDraw moves the origin to the canvas bottom.
        linePath.moveTo(
            (pointList.first().first - xStart) * chartWidth / (xEnd - xStart),
            -(pointList.first().second - yStart) * chartHeight / (yEnd - yStart),
        )

        pointList.forEach { point ->
            val x = (point.first - xStart) * chartWidth / (xEnd - xStart)
            val y = -(point.second - yStart) * chartHeight / (yEnd - yStart)
            linePath.lineTo(x, y)
        }

        linePath.offset(chartLeft, -bottomMargin)
    }

    /**
     * 绘制底部坐标
     */
    private fun drawXAxisLabels(canvas: Canvas) {
        // Labels sit at equal gaps across chartWidth, starting at chartLeft, so their count must
        // match the intervals of the widened x range.
        val distanceBetweenLabels: Float
        val actualXLabels: MutableList<String>
        if (xLabels.size < 5) {
            val xLables = xLabels.toMutableList()
            xLables.add(0, "")
            xLables.add("")
            actualXLabels = xLables
            distanceBetweenLabels = chartWidth / (actualXLabels.size - 1)
        } else {
            actualXLabels = xLabels
            distanceBetweenLabels = chartWidth / (xLabels.size - 1)
        }

        var actualStartX = chartLeft
        // 判断每个label的太长，是否需要缩放
        val neededWidth = actualXLabels.map { label ->
            label.split("\n").maxOf { xAxisTextPaint.measureText(it) }
        }.maxOrNull() ?: distanceBetweenLabels
        // The text is shrunk, never enlarged, so that the widest line fits the gap between labels
        // and the tallest label fits xAxisHeight. For example, a gap of 50 with a widest line of
        // 60 gives a scale of about 0.83.
        val widthZoomValue = distanceBetweenLabels / neededWidth

        val bounds = Rect()
        val neededHeight = actualXLabels.map { label ->
            xAxisTextPaint.getTextBounds(label, 0, label.length, bounds)
            val itemLabels = label.split("\n")
            (itemLabels.size - 1) * (bounds.height() + dp(4f)) + bounds.height()
        }.maxOrNull() ?: xAxisHeight
        val heightZoomValue = xAxisHeight / neededHeight

        val scale = min(1f, min(widthZoomValue, heightZoomValue))
        val baseXTextSize = xAxisTextPaint.textSize
        xAxisTextPaint.textSize = xAxisTextPaint.textSize * scale

        actualXLabels.forEach { label ->
            if (label.isNotEmpty()) {
                val labels = label.split("\n")
                val itemSize = labels.map {
                    xAxisTextPaint.getTextBounds(it, 0, it.length, bounds)
                    val height = bounds.height() + dp(4f) * scale
                    height
                }.reversed()

                // When the text is shrunk, it is raised by half of the height it no longer uses,
                // which keeps the block centred in the axis band.
                var actualEndY = canvas.getHeight() - (1 - scale) * xAxisHeight / 2f - (xAxisTextPaint.fontMetrics.descent - baseline)

                // 从最后一行开始自下而上绘制
                labels.reversed().forEachIndexed { index, item ->
                    val xPos = actualStartX - xAxisTextPaint.measureText(item) / 2f
                    canvas.drawText(item, xPos, actualEndY, xAxisTextPaint)

                    // itemSize is reversed like labels, so each step moves up by the height of the
                    // line just drawn plus the scaled gap.
                    actualEndY -= itemSize[index]
                }

            }
            actualStartX += distanceBetweenLabels
        }
        // Restores the paint's size so that the next draw measures from the unscaled size again.
        xAxisTextPaint.textSize = baseXTextSize
    }

    /**
     * 绘制左侧坐标
     */
    private fun drawYAxisLabels(canvas: Canvas) {
        // Labels go from the plot's bottom edge upward, one per grid value. yLabels.size - 1
        // intervals span chartHeight, matching the vertical scale of the path.
        var endY = canvas.getHeight().toFloat() - bottomMargin
        val distanceBetweenLabels = chartHeight / (yLabels.size - 1)

        val bounds = Rect()
        val neededHeight = yLabels.map { label ->
            yAxisTextPaint.getTextBounds(label, 0, label.length, bounds)
            bounds.height().toFloat()
        }.maxOrNull() ?: distanceBetweenLabels
        val heightZoomValue = distanceBetweenLabels / neededHeight

        val neededWidth = yLabels.map {
            yAxisTextPaint.measureText(it)
        }.maxOrNull() ?: yAxisLabelWidth - dp(8f)
        // Labels are scaled to fit the label column, less 8dp, and to fit the gap between grid
        // lines. They are right-aligned to yAxisLabelWidth and centred on their grid line.
        val widthZoomValue = (yAxisLabelWidth - dp(8f)) / neededWidth

        val scale = min(1f, min(widthZoomValue, heightZoomValue))
        val baseYTextSize = yAxisTextPaint.textSize
        yAxisTextPaint.textSize = yAxisTextPaint.textSize * scale

        yLabels.forEach { label ->
            if (label.isNotEmpty()) {
                yAxisTextPaint.getTextBounds(label, 0, label.length, bounds)
                val xPos = yAxisLabelWidth - yAxisTextPaint.measureText(label)
                canvas.drawText(label, xPos, endY + bounds.height() / 2, yAxisTextPaint)
            }
            // The dashed grid line is drawn for every slot, even when its label is empty.
            canvas.drawLine(chartLeft, endY - yAxisLinePaint.strokeWidth / 2, chartLeft + chartWidth, endY - yAxisLinePaint.strokeWidth / 2, yAxisLinePaint)
            endY -= distanceBetweenLabels
        }
        yAxisTextPaint.textSize = baseYTextSize

        // 平均值参考线
        canvas.drawLine(chartLeft, canvas.getHeight() - bottomMargin - latestOffset * distanceBetweenLabels - yAxisLinePaint.strokeWidth / 2,
            chartLeft + chartWidth, canvas.getHeight() - bottomMargin - latestOffset * distanceBetweenLabels - yAxisLinePaint.strokeWidth / 2, yAverageLinePaint)
    }

    /**
     * 绘制底部的标题
     */
    fun drawXAxisTitle(canvas: Canvas) {
        // A fixed two-line title, drawn from its last line upward. Lines are spaced by the first
        // line's height plus 3dp, around a centre derived from yAxisLabelWidth.
        val xAxisTitle = "时间/\n日期"
        val actualXLabels: List<String>
        actualXLabels = xAxisTitle.split("\n")

        val bounds = Rect()
        xAxisTitleTextPaint.getTextBounds(actualXLabels.first(), 0, actualXLabels.first().length, bounds)
        val fontHeight = bounds.height() + dp(3f)
        val endY: Float = height.toFloat() - (xAxisTitleTextPaint.fontMetrics.descent - baseline)
        val startX: Float = yAxisLabelWidth - xAxisTitleTextPaint.measureText(actualXLabels.first()) / 2f

        actualXLabels.reversed().forEachIndexed { index, label ->
            val xPos = startX - xAxisTextPaint.measureText(label) / 2f
            canvas.drawText(label, xPos, endY - fontHeight * index, xAxisTitleTextPaint)
        }
    }

    /**
     * 设置曲线点
     *
     * @param list Pair::first 为横坐标，Pair::second 为纵坐标
     */
    fun setPoints(list: List<Pair<Int, Int>>) {

        // The list is copied, so later changes to the caller's list do not affect the chart until
        // setPoints is called again. All layout work is done here, not during drawing.
        points.clear()
        points.addAll(list)

        calculateChartData()
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.run {
            val saveCount = this.save()
            try {
                // 顶部标题
                if (!headerFormat.isNullOrEmpty() && yLabelFormatter != null && headerValueFormatter != null) {
                    val text = String.format(headerFormat!!, headerValueFormatter!!.invoke(latestValue))
                    val titleWidth: Float = titleTextPaint.measureText(text)
                    val bounds = Rect()
                    titleTextPaint.getTextBounds(text, 0, text.length, bounds)
                    canvas.drawText(text, (canvas.getWidth() - titleWidth) / 2f.toInt().toFloat(), bounds.height().toFloat(), titleTextPaint)
                }

                // The axes and grid are drawn before the curve, so the curve lies on top of the
                // grid lines.
                drawXAxisTitle(canvas)
                drawXAxisLabels(canvas)
                drawYAxisLabels(canvas)

                // 将坐标原点移到 左下角
                val translateCount = canvas.save()
                // Moves the origin to the bottom-left, where the negative y values built in
                // calculateChartData rise upward. Restoring afterwards keeps the translation out
                // of later drawing.
                canvas.translate(0f, canvas.height.toFloat())
                try {
                    canvas.drawPath(linePath, linePaint)
                } finally {
                    canvas.restoreToCount(translateCount)
                }
            } finally {
                this.restoreToCount(saveCount)
            }
        }
    }
}
