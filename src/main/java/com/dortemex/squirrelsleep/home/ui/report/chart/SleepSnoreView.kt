/*
 * Draws a chart of decibel readings over time: a smoothed curve, dots at the lowest and highest
 * readings, average and reference lines, axis and legend labels, and a tooltip for a tapped
 * reading. setSleepData stores the readings and calls updateChartData, which computes the value
 * range, tick labels, dot positions and a path scaled to pixels once, so onDraw only paints
 * precomputed shapes. Tapping or dragging sets selectPoint to the nearest non-null reading, and
 * its setter triggers a redraw. Geometry comes from fixed dp constants in the companion, and the
 * shared textBounds rectangle is reused by nearly every measuring step.
 */
package com.dortemex.squirrelsleep.home.ui.report.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.withSave
import androidx.core.graphics.withTranslation
import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.core.ext.TimeUtils
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.getColorRes
import com.dortemex.squirrelsleep.home.R
import kotlin.math.min

/**
 * Offers the two-argument (context, attributes) constructor needed for XML inflation; the
 * four-argument View constructor it calls needs API 21 or later.
 */
class SleepSnoreView @JvmOverloads constructor(
    context: Context, attrRes: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : View(context, attrRes, defStyleAttr, defStyleRes) {

    private val chartPath = Path()
    /**
     * Scratch rectangle overwritten by most measuring calls. After updateChartData it holds the
     * first tick label's bounds, whose height sets the vertical inset of the curve and dots.
     */
    val textBounds = Rect()
    /**
     * Dot positions in pixels, with y negative upward from the view's bottom edge; onDraw
     * translates by the view height before painting them.
     */
    private val minPoints = mutableListOf<PointF>()
    private val maxPoints = mutableListOf<PointF>()
    private var maxDb = 0
    private var minDb = 0
    /**
     * A null value, or a pair whose reading is null, means no marker. postInvalidate lets the
     * value be set from any thread.
     */
    var selectPoint: Pair<Long, Int?>? = null
        set(value) {
            field = value
            postInvalidate()
        }

    private val linePaint: Paint by lazy {
        Paint().apply {
            color = getColorRes(R.color.Mg)
            strokeWidth = 1f.dp
            style = Paint.Style.STROKE
        }
    }

    private val xAxisTextPaint: Paint by lazy {
        Paint().apply {
            color = getColorRes(R.color.Rg)
            textSize = 10f.dp
            style = Paint.Style.FILL
        }
    }

    private val markTextPaint: Paint by lazy {
        Paint().apply {
            color = getColorRes(R.color.Ng)
            textSize = 10f.dp
            style = Paint.Style.FILL
        }
    }

    private val markPaint: Paint by lazy { Paint() }

    private val yAxisTextPaint by lazy {
        Paint().apply {
            color = getColorRes(R.color.Ug)
            textSize = 10f.dp
            style = Paint.Style.FILL
        }
    }

    private val yAxisLinePaint: Paint by lazy {
        Paint().apply {
            color = getColorRes(R.color.Tg)
            strokeWidth = 1f.dp
            style = Paint.Style.FILL_AND_STROKE
        }
    }

    private val yAverageLinePaint: Paint by lazy {
        Paint().apply {
            color = getColorRes(R.color.Sg)
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = 1f.dp
        }
    }

    private val ySuitLinePaint: Paint by lazy {
        Paint().apply {
            color = getColorRes(R.color.Xg)
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = 1f.dp
        }
    }

    private val yMaxPointPaint: Paint by lazy {
        Paint().apply {
            color = getColorRes(R.color.Vg)
            style = Paint.Style.FILL_AND_STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = 4f.dp
        }
    }

    private val yMinPointPaint: Paint by lazy {
        Paint().apply {
            color = getColorRes(R.color.Wg)
            style = Paint.Style.FILL_AND_STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = 4f.dp
        }
    }

    private val selectedLinePaint: Paint by lazy {
        Paint().apply {
            color = getColorRes(R.color.Og)
            strokeWidth = 1f
            style = Paint.Style.FILL_AND_STROKE
        }
    }

    private val selectedRectPaint: Paint by lazy {
        Paint().apply {
            color = getColorRes(R.color.Pg)
            style = Paint.Style.FILL_AND_STROKE
        }
    }

    private val selectedTextPaint: Paint by lazy {
        Paint().apply {
            color = getColorRes(R.color.Qg)
            textSize = 10f.dp
            style = Paint.Style.FILL_AND_STROKE
            isFakeBoldText = true
        }
    }

    //如果把他理解成数轴（Y轴相对于稳定状态）刻度和特征值
    var yAxisScale = 0 to 5
    /**
     * Turns each tick value into its label; the widest result decides how much drawYAxis shrinks
     * the label text.
     */
    var yAxisStringLambda: (Int) -> String = { "${it}dB" }

    /**
     * Each pair is a timestamp and an optional reading. Null readings still widen the time range
     * but are left out of the curve, the dots and touch selection.
     */
    private var sleepData = mutableListOf<Pair<Long, Int?>>()
    private var yAxisStrings = mutableListOf<String>()
    /**
     * Written by updateChartData from the earliest and latest timestamps, null readings included;
     * every x position is a linear map of time between these two.
     */
    var minTime: Long = 0L
    var maxTime: Long = 0L
    var yMinValue: Int = 0
    var yMaxValue: Int = 0
    private var averageDB = 0
    private var averageRatio = 0f
    private var suitRatio = 0f

    /**
     * Clears the previous dots, peaks and selection before recomputing, so nothing from an earlier
     * data set is drawn. For an empty list updateChartData returns at once and onDraw draws
     * nothing.
     */
    fun setSleepData(list: List<Pair<Long, Int?>>) {
        sleepData.clear()
        sleepData.addAll(list)
        minPoints.clear()
        maxPoints.clear()
        minDb = 0
        maxDb = 0
        selectPoint = null
        updateChartData()
        postInvalidate()
    }

    /**
     * Works in two coordinate systems: the path is built in raw units (time offset, negated value
     * offset) and then scaled by a matrix, while dots are placed directly in pixels. Both use the
     * same range, so they coincide. Example with the default scale of 0 to 5 and readings 30 to
     * 62: the step becomes 15, the range becomes 15 to 75, and the ticks are 15, 30, 45, 60 and
     * 75.
     */
    private fun updateChartData() {
        if (sleepData.isEmpty())
            return
        val keyList = sleepData.map { it.first }.sorted()
        minTime = keyList.first()
        maxTime = keyList.last()
        // Sorted non-null readings. The range built from them is widened to include defaultDB, so
        // the reference line always falls inside the chart.
        val valueList = sleepData.filter { it.second != null }.map { it.second!! }.sorted()
        yMaxValue = valueList.lastOrNull() ?: defaultDB
        if (yMaxValue < defaultDB)
            yMaxValue = defaultDB
        yMinValue = valueList.firstOrNull() ?: defaultDB
        if (yMinValue > defaultDB)
            yMinValue = defaultDB
        val peak = yMaxValue - yMinValue
        // A scale step of zero or less gives a third of the range, or 1 if that is 0. Otherwise
        // the configured step is kept, or raised to a multiple of it when the range spans more
        // than three steps. Example: range 32 with step 5 gives ((31 / 5) / 3 + 1) * 5 = 15.
        val step = if (yAxisScale.second <= 0) {
            (peak / 3).takeIf { it > 0 } ?: 1
        } else if (peak > yAxisScale.second * 3) {
            ((peak - 1) / yAxisScale.second / 3 + 1) * yAxisScale.second
        } else {
            yAxisScale.second
        }
        // Integer division rounds down to a multiple of step. The extra minus one puts the floor
        // below the lowest reading: 30 gives 29 / 15 * 15 = 15, and 31 gives 30. Negative results
        // are clamped to 0.
        yMinValue = (yMinValue - yAxisScale.first % step - 1) / step * step
        if (yMinValue < 0)
            yMinValue = 0
        // Adding a whole step before rounding puts the top above the highest reading: 62 gives 77
        // / 15 * 15 = 75, and 60 also gives 75.
        yMaxValue = (yMaxValue - yAxisScale.first % step + step) / step * step
        // With no non-null readings the average of an empty list is NaN, and toInt turns NaN into
        // 0.
        averageDB = valueList.average().toInt()
        averageRatio = (averageDB - yMinValue) / step.toFloat()
        suitRatio = (defaultDB - yMinValue) / step.toFloat()
        yAxisStrings.clear()
        // One label per tick, from the floor to the top inclusive. With the default scale the top
        // is always above the floor, so there are at least two labels and drawYAxis never divides
        // by zero.
        for (i in yMinValue..yMaxValue step step) {
            yAxisStrings.add(yAxisStringLambda(i))
        }
        // The first label's height is subtracted from the usable chart height, and half of it is
        // added as a bottom inset, so the lowest value lines up with the middle of the lowest tick
        // label.
        textBounds.setEmpty()
        if (yAxisStrings.isNotEmpty()) {
            yAxisTextPaint.getTextBounds(
                yAxisStrings.first(), 0,
                yAxisStrings.first().length, textBounds
            )
        }
        //----路径计算----
        chartPath.reset()
        // Orders by time. Equal timestamps are ordered by reading when the first pair has one; a
        // null first reading counts as equal.
        val orderList = sleepData.sortedWith { p1, p2 ->
            if (p1.first == p2.first) {
                p1.second?.compareTo(p2.second ?: 0) ?: 0
            } else {
                p1.first.compareTo(p2.first)
            }
        }
        //贝塞尔曲线
        var lastPoint = Pair(0f, 0f)
        // The path starts at the earliest non-null reading. The loop below visits that reading
        // again, so the first quadTo is a zero-length segment.
        val firstResult = orderList.firstOrNull { it.second != null }
        if (firstResult != null) {
            lastPoint = Pair(
                (firstResult.first - minTime).toFloat(),
                -(firstResult.second!! - yMinValue).toFloat()
            )
            chartPath.moveTo(lastPoint.first, lastPoint.second)
        }
        orderList.filter { it.second != null }
            .map { pair -> Pair(pair.first, pair.second!!) }.forEach { pair ->
                val nowPoint = Pair(
                    (pair.first - minTime).toFloat(),
                    -(pair.second - yMinValue).toFloat()
                )
                // The control point lies past the current point, away from the previous one: 10%
                // of the step in x and 20% in y, in raw units. Example: from (0,-10) to (100,-20)
                // the control point is (110,-22), so the curve overshoots slightly at each
                // reading.
                chartPath.quadTo(
                    nowPoint.first - (lastPoint.first - nowPoint.first) * 0.1f,
                    nowPoint.second - (lastPoint.second - nowPoint.second) * 0.2f,
                    nowPoint.first,
                    nowPoint.second
                )
                lastPoint = nowPoint
            }
        //打点
        val noNullList = sleepData.filter { it.second != null }
            .map { pair -> Pair(pair.first, pair.second!!) }.sortedBy { it.second }
        // Sorted by reading, so every lowest reading forms a prefix and every highest reading
        // forms a suffix of this list.
        if (noNullList.isNotEmpty()) {
            val minPair = noNullList.first()
            val maxPair = noNullList.last()
            minDb = minPair.second
            maxDb = maxPair.second
            // When all readings share one value, or there are none, no dots are added.
            if (minPair.second != maxPair.second) {
                // The comparator never returns 0, so binarySearch returns an inverted insertion
                // point and inv() recovers it: the count of entries equal to the minimum. Example:
                // readings 30, 30, 41, 62, 62 give i = 2.
                val i = noNullList.binarySearch { if (it.second != minPair.second) 1 else -1 }.inv()
                noNullList.subList(0, i).forEach {
                    minPoints.add(
                        PointF(
                            leftArea + chartWidth * (it.first - minTime) / (maxTime - minTime),
                            -bottomMargin - textBounds.height() / 2 - (it.second - yMinValue) * (chartHeight - textBounds.height()) / (yMaxValue - yMinValue)
                        )
                    )
                }

                // Same technique, but the insertion point is the index of the first maximum: 3 for
                // the example above, so the suffix holds both 62 readings.
                val j = noNullList.binarySearch { if (it.second == maxPair.second) 1 else -1 }.inv()
                noNullList.subList(j, noNullList.size).forEach {
                    maxPoints.add(
                        PointF(
                            leftArea + chartWidth * (it.first - minTime) / (maxTime - minTime),
                            -bottomMargin - textBounds.height() / 2 - (it.second - yMinValue) * (chartHeight - textBounds.height()) / (yMaxValue - yMinValue)
                        )
                    )
                }
            }
        }
        //处理Path
        val matrix = Matrix().apply {
            reset()
            // The x scale maps the time span onto chartWidth, and the y scale maps the value span
            // onto the chart height minus one label height. Because y was negated, a positive
            // scale keeps larger values higher up.
            postScale(
                chartWidth / (maxTime - minTime),
                (chartHeight - textBounds.height()) / (yMaxValue.toFloat() - yMinValue.toFloat())
            )
        }
        chartPath.transform(matrix)
        // Moves the origin to the y axis and above the bottom margin. y stays negative relative to
        // the bottom edge, matching the translation in onDraw.
        chartPath.offset(leftArea, -bottomMargin - textBounds.height() / 2)
    }

    /**
     * A press inside the chart rectangle stops the parent from intercepting, so horizontal drags
     * move the selection instead of scrolling a container. Up or cancel hands control back to the
     * parent.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN && sleepData.isNotEmpty() && height - bottomMargin - chartHeight <= event.y && event.y <= height - bottomMargin &&
            leftArea <= event.x && event.x <= leftArea + chartWidth
        )
            parent?.requestDisallowInterceptTouchEvent(true)
        if (event.action in arrayOf(MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP))
            parent?.requestDisallowInterceptTouchEvent(false)
        return super.dispatchTouchEvent(event)
    }

    /**
     * Paints the axes, legend and y axis first, then the curve and dots, and last the selection
     * ruler and tooltip, so the tooltip sits on top.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (sleepData.isNotEmpty()) {
            canvas?.withSave {
                drawXAxis(this)
                drawStatsLabels(this)
                drawYAxis(this)
                // X轴,Y轴补充
                yAxisTextPaint.getTextBounds(yAxisStrings.first(), 0, yAxisStrings.first().length, textBounds)
                val bottom = height.toFloat()
                // Moves the origin to the bottom edge, where the precomputed negative y
                // coordinates expect it.
                withTranslation(y = bottom) {
                    // 1. 折线
                    drawPath(chartPath, linePaint)
                    maxPoints.forEach {
                        drawPoint(it.x, it.y, yMaxPointPaint)
                    }
                    minPoints.forEach {
                        drawPoint(it.x, it.y, yMinPointPaint)
                    }
                }
                // Only a selection with a reading gets a ruler and tooltip.
                if (selectPoint == null || selectPoint?.second == null) {
                    return@withSave
                }
                val pair = selectPoint!!
                // 2. 标尺
                drawLine(
                    leftArea + chartWidth * (pair.first - minTime) / (maxTime - minTime),
                    height - bottomMargin,
                    leftArea + chartWidth * (pair.first - minTime) / (maxTime - minTime),
                    height - bottomMargin - chartHeight,
                    selectedLinePaint
                )
                // 3. 标签
                if (chartWidth * (maxTime - pair.first) / (maxTime - minTime) > 50.dp) {
                    // The tooltip box is 38dp wide. When more than 50dp of chart lies to the right
                    // of the ruler, it sits 6 to 44dp right of the ruler; otherwise it flips to 44
                    // to 6dp left so it stays inside the chart.
                    drawSelectionRect(this, pair.first, 6.dp, 44.dp)
                    drawSelectionLabels(this, pair.second!!, pair.first, 6.dp)
                } else {
                    drawSelectionRect(this, pair.first, (-44).dp, (-6).dp)
                    drawSelectionLabels(this, pair.second!!, pair.first, (-44).dp)
                }
            }
        }
    }

    /**
     * Two legend rows, 37dp and 21dp above the bottom edge, in columns starting at 100dp and
     * 227dp. Line samples describe the average and reference values; dot samples describe the peak
     * and lowest readings.
     */
    private fun drawStatsLabels(canvas: Canvas) {
        canvas.drawTagLabel(
            "平均: ${averageDB}dB",
            yAverageLinePaint,
            100f.dp,
            canvas.height - 37f.dp
        )
        canvas.drawTagLabel(
            "适宜: ${defaultDB}dB",
            ySuitLinePaint,
            227f.dp,
            canvas.height - 37f.dp
        )
        canvas.drawDotLabel(
            "最大: ${maxDb}dB",
            yMaxPointPaint,
            100f.dp,
            canvas.height - 21f.dp
        )
        canvas.drawDotLabel(
            "最小: ${minDb}dB",
            yMinPointPaint,
            227f.dp,
            canvas.height - 21f.dp
        )
    }

    /**
     * Adding half the text height to the baseline roughly centres the text on y. The 4dp dot sits
     * 7 to 11dp left of x.
     */
    private fun Canvas.drawDotLabel(
        string: String,
        dotPaint: Paint,
        x: Float,
        y: Float,
    ) {
        markTextPaint.getTextBounds(string, 0, string.length, textBounds)
        drawText(string, x, y + textBounds.height() / 2, markTextPaint)
        // Copies colour and other settings from the sample paint into the shared markPaint, then
        // overrides style and width, so the source paints are left unchanged.
        markPaint.set(dotPaint)
        markPaint.style = Paint.Style.FILL
        markPaint.strokeWidth = 1f
        drawOval(RectF(x - 11f.dp, y - 2f.dp, x - 7f.dp, y + 2f.dp), markPaint)
    }

    /**
     * Same layout as drawDotLabel, but with an 8dp by 2dp rounded bar 5 to 13dp left of x,
     * mirroring a chart line.
     */
    private fun Canvas.drawTagLabel(tag: String, tagPaint: Paint, x: Float, y: Float) {
        markTextPaint.getTextBounds(tag, 0, tag.length, textBounds)
        drawText(tag, x, y + textBounds.height() / 2, markTextPaint)
        markPaint.set(tagPaint)
        markPaint.style = Paint.Style.FILL
        markPaint.strokeWidth = 1f
        drawRoundRect(RectF(x - 13f.dp, y - 1f.dp, x - 5f.dp, y + 1f.dp), 1f.dp, 1f.dp, markPaint)
    }

    /**
     * The box is 36dp tall and its top is aligned with the top of the chart area. The offsets are
     * Int dp values measured from the ruler's x.
     */
    private fun drawSelectionRect(
        canvas: Canvas,
        time: Long,
        leftOffset: Int,
        rightOffset: Int,
    ) {
        canvas.drawRoundRect(
            leftArea + chartWidth * (time - minTime) / (maxTime - minTime) + leftOffset,
            canvas.height - bottomMargin - chartHeight,
            leftArea + chartWidth * (time - minTime) / (maxTime - minTime) + rightOffset,
            canvas.height - bottomMargin - chartHeight + 36.dp,
            6f.dp, 6f.dp, selectedRectPaint
        )
    }

    /**
     * Puts the reading above the time inside the 36dp box, each centred in 38dp. The gap is the
     * box height minus 12dp of padding and both text heights, split into thirds with integer
     * division. The first baseline sits 5dp plus the reading height plus one gap below the box
     * top; the second sits 31dp minus one gap below it.
     */
    private fun drawSelectionLabels(canvas: Canvas, db: Int, time: Long, offset: Int) {
        val dbLabel = "${db}dB"
        val timeLabel = formatTime(time)
        val dbWidth = selectedTextPaint.measureText(dbLabel)
        val timeWidth = selectedTextPaint.measureText(timeLabel)
        selectedTextPaint.getTextBounds(dbLabel, 0, dbLabel.length, textBounds)
        val dbHeight = textBounds.height()
        selectedTextPaint.getTextBounds(timeLabel, 0, timeLabel.length, textBounds)
        val timeHeight = textBounds.height()
        canvas.drawText(
            dbLabel,
            leftArea + chartWidth * (time - minTime) / (maxTime - minTime) + (38.dp - dbWidth) / 2.0f + offset,
            canvas.height - bottomMargin - chartHeight + 5.dp + dbHeight + (36.dp - 12.dp - dbHeight - timeHeight) / 3,
            selectedTextPaint
        )
        canvas.drawText(
            timeLabel,
            leftArea + chartWidth * (time - minTime) / (maxTime - minTime) + (38.dp - timeWidth) / 2.0f + offset,
            canvas.height - bottomMargin - chartHeight + 31.dp - (36.dp - 12.dp - dbHeight - timeHeight) / 3,
            selectedTextPaint
        )
    }

    /**
     * Labels the earliest timestamp at the y axis and the latest at the right end of the chart,
     * each centred on its x. Timestamps with null readings count too.
     */
    private fun drawXAxis(canvas: Canvas) {
        val keyList =sleepData.sortedBy { it.first }
        val text = arrayOf(
            "入睡\n".plus(formatTime(keyList.first().first)),
            "醒来\n".plus(formatTime(keyList.last().first))
        )
        val xList = listOf(
            leftArea,
            leftArea + chartWidth
        )
        for (pair in text.zip(xList)) {
            // drawText ignores line breaks, so each line is measured and drawn separately.
            val textLineList = pair.first.split("\n")
            val heightList = textLineList.map {
                xAxisTextPaint.getTextBounds(it, 0, it.length, textBounds)
                textBounds.height()
            }
            // Lines are stacked upward from the bottom margin: the word before the line break sits
            // lowest and the time sits above it, separated by its text height plus 4dp.
            var y = canvas.height - labelBottomMargin
            textLineList.forEachIndexed { index, line ->
                canvas.drawText(
                    line,
                    pair.second - xAxisTextPaint.measureText(line) / 2,
                    y,
                    xAxisTextPaint
                )
                y -= heightList[index] + 4f.dp
            }
        }
    }

    /**
     * Scales the label text to fit, spaces the labels evenly from the bottom margin up to the
     * chart top, and draws the axis and the two reference lines in the same spacing.
     */
    private fun drawYAxis(canvas: Canvas) {
        // This local shadows the view's height; it is the slot available for each label.
        val height = chartHeight / yAxisStrings.size
        val realHeightList = yAxisStrings.map {
            yAxisTextPaint.getTextBounds(it, 0, it.length, textBounds)
            textBounds.height().toFloat()
        }
        val realHeight = realHeightList.maxOrNull() ?: height
        val realWidthList = yAxisStrings.map { yAxisTextPaint.measureText(it) }
        val realWidth = realWidthList.maxOrNull() ?: (yAxisArea - 8f.dp)
        // Shrink factor of at most 1, chosen so the widest label fits in the label column less 8dp
        // and the tallest label fits in one slot.
        val heightRatio = min(1f,min((yAxisArea - 8f.dp) / realWidth, height / realHeight))
        // Baseline spacing chosen so that n labels, spaced n - 1 times, reach the chart top with
        // the scaled label height.
        val itemHeight = (chartHeight - heightRatio * realHeight) / (yAxisStrings.size - 1)
        yAxisTextPaint.textSize *= heightRatio
        yAxisTextPaint.getTextBounds(yAxisStrings.first(), 0, yAxisStrings.first().length, textBounds)
        var y = canvas.height - bottomMargin
        yAxisStrings.forEach { string ->
            if (string.isNotEmpty()) {
                yAxisTextPaint.getTextBounds(string, 0, string.length, textBounds)
                // Right-aligns each label against the end of the label column.
                val textX = yAxisArea - yAxisTextPaint.measureText(string)
                canvas.drawText(string, textX, y, yAxisTextPaint)
            }
            y -= itemHeight
        }
        // Y轴
        canvas.drawLine(
            leftArea,
            canvas.height - bottomMargin,
            leftArea,
            canvas.height - bottomMargin - chartHeight,
            yAxisLinePaint
        )
        // 平均线
        canvas.drawLine(
            leftArea,
            canvas.height - bottomMargin - averageRatio * itemHeight - textBounds.height() / 2 - yAxisLinePaint.strokeWidth / 2.0f,
            leftArea + chartWidth,
            canvas.height - bottomMargin - averageRatio * itemHeight - textBounds.height() / 2 - yAxisLinePaint.strokeWidth / 2.0f,
            yAverageLinePaint
        )
        // 适宜线
        canvas.drawLine(
            leftArea,
            canvas.height - bottomMargin - suitRatio * itemHeight - textBounds.height() / 2 - ySuitLinePaint.strokeWidth / 2.0f,
            leftArea + chartWidth,
            canvas.height - bottomMargin - suitRatio * itemHeight - textBounds.height() / 2 - ySuitLinePaint.strokeWidth / 2.0f,
            ySuitLinePaint
        )
    }

    /**
     * Formats with the 24-hour pattern "HH:mm".
     */
    private fun formatTime(time: Long): String {
       return TimeUtils.format(time, "HH:mm")
    }

    /**
     * Handles every action, so both taps and drags move the selection. It always returns true to
     * keep receiving the gesture, and exceptions inside are swallowed by runCatching.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        runCatching {
            if (sleepData.isEmpty())
                return@runCatching
            // Inverse of the x mapping used for drawing. Touches left or right of the chart give
            // times outside the range, which resolve to the first or last reading.
            val time =
                minTime + ((event.x - leftArea) / chartWidth * (maxTime - minTime)).toInt()
            // Only readings that are present can be selected, so a chosen pair always has a value.
            val keyList = sleepData.filter { it.second != null }.sortedBy { it.first }
            val index = runCatching {
                when {
                    keyList.isEmpty() -> -1
                    keyList.first().first > time -> 0
                    keyList.last().first < time -> keyList.size
                    else -> keyList.indexOfFirst { it.first > time }
                }
            }.onFailure {
                LogUtils.e(it.stackTraceToString())
            }.getOrDefault(-1)
            // Index 0 and size are out-of-range cases; -1, from an empty list or a failed search,
            // clears the selection.
            val data = if (index == -1) null else if (index == keyList.size) {
                keyList.last()
            } else if (index == 0) {
                keyList.first()
            } else {
                runCatching {
                    // Picks the nearer of the two neighbours; a tie goes to the earlier one.
                    // Example: readings at 1000 and 2000 with a touch time of 1500 select 1000.
                    if (keyList[index].first - time >= time - keyList[index - 1].first) {
                        keyList[index - 1]
                    } else {
                        keyList[index]
                    }
                }.getOrNull()
            }
            selectPoint = data
        }
        return true
    }


    /**
     * All geometry is fixed in dp, so the chart keeps the same size whatever the view's measured
     * width or height.
     */
    companion object {
        private val leftArea = 45f.dp
        private val labelBottomMargin = 15f.dp
        private val yAxisArea = 37f.dp
        private val chartWidth = 281f.dp
        private val chartHeight = 125f.dp
        private val bottomMargin = 47f.dp
        /**
         * Reference reading drawn as the second legend line and its horizontal line, and always
         * kept within the y range.
         */
        private const val defaultDB = 35
    }
}
