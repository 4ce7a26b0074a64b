/*
 * Draws a whole-night chart of sleep audio loudness as bars and lets the user pick one bar by
 * touch. `setData` stores the samples and time window, then `updateChartData` works out y-axis
 * labels and builds a path of rectangles in raw units: milliseconds since start across, decibels
 * above the axis minimum up. At draw time `onDraw` paints both axes, moves the origin to the
 * bottom edge, and `drawSleep` scales that path into the fixed chart box from the companion
 * object. Touches are turned back into a time, the nearest sample becomes `selectedAudio`, and its
 * bar is redrawn in the highlight colour.
 */
package com.dortemex.squirrelsleep.home.ui.report.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.core.ext.dp
import com.sz.sleep.api.entity.SleepAudio
import kotlin.math.min

class SleepAllNightChartView : View {

    /**
     * Fill colour for every bar in `sleepPath`.
     */
    private val linePaint by lazy{
        Paint().apply {
            color =  Color.parseColor("#9AACDE")
            strokeWidth = dp(1f)
            style = Paint.Style.FILL
        }
    }

    /**
     * Fill colour for the single highlighted bar of `selectedAudio`, drawn over the normal bars.
     */
    private val selectedPaint by lazy{
        Paint().apply {
            color =  Color.parseColor("#FFD60A")
            strokeWidth = dp(1f)
            style = Paint.Style.FILL
        }
    }

    private val xAxisTextPaint by lazy{
        Paint().apply {
            color =  Color.parseColor("#B5C2E3")
            textSize = dp(10f)
            style = Paint.Style.FILL
        }
    }
    // y轴 序号文本 画笔
    private val yAxisTextPaint by lazy{
        Paint().apply {
            color =  Color.parseColor("#F2F3F7")
            textSize = dp(10f)
            style = Paint.Style.FILL
        }
    }

    // y轴线 画笔
    private val yAxisLinePaint by lazy{
        Paint().apply {
            color =  Color.parseColor("#4E5370")
            strokeWidth = dp(1f)
            style = Paint.Style.FILL_AND_STROKE
        }
    }

    /**
     * Time window of the x axis; both ends are also printed as the sleep and wake labels.
     */
    var startTime: Long = 0
    var endTime: Long = 0

    private val audioList = mutableListOf<SleepAudio>()
    /**
     * Rounded y-axis bounds set by `updateChartData`; `maxDecibel` first holds the raw sample
     * maximum before being rounded up.
     */
    var minDecibel = 0
    var maxDecibel = 0
    private val yAxisLabels = mutableListOf<String>()
    var yAxisFormatter: (Int) -> String = { i -> "${i}dB" }
    /**
     * The first value feeds the `%scale` offset in the bound rounding; the second is the base
     * label step, and a value of zero or less lets the step come from the data range.
     */
    var yAxisRange = (0 to 5)
    val textBounds = Rect()
    /**
     * Bars in data units, shifted by the margins, rebuilt only in `updateChartData`.
     */
    private val sleepPath = Path()

    /**
     * Setting this schedules a redraw with `postInvalidate`, which may be called off the UI
     * thread.
     */
    var selectedAudio : SleepAudio? = null
        set(value){
            field = value
            postInvalidate()
        }

    var audioSelectedListener : ((SleepAudio?)->Unit)? = null

    constructor(context: Context, attrRes: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrRes, defStyleAttr, defStyleRes)
    constructor(context: Context, attrRes: AttributeSet?, defStyleAttr: Int): this(context, attrRes, defStyleAttr, 0)
    constructor(context: Context, attrRes: AttributeSet?): this(context, attrRes, 0, 0)

    /**
     * The window must be set before `updateChartData` runs, because bar x positions are measured
     * from `startTime`.
     */
    fun setData(list: List<SleepAudio>, startTime: Long, endTime: Long) {
        audioList.clear()
        this@SleepAllNightChartView.startTime = startTime
        this@SleepAllNightChartView.endTime = endTime
        audioList.addAll(list)

        updateChartData()

        postInvalidate()
    }

    /**
     * With no samples the path is cleared but the old labels and bounds are kept; `drawXAxis` and
     * `drawYAxis` return early on an empty list, so they are never shown.
     */
    private fun updateChartData(){
        if(audioList.isEmpty()) {
            sleepPath.reset()
            return
        }
        // Sorting only serves to read the minimum and maximum from the two ends.
        val dbList = audioList.map { it.decibel.toInt() }.sorted()
        maxDecibel = runCatching{ dbList.last() }.getOrNull()?:0
        val minAllDecibel = runCatching{ dbList.first() }.getOrNull()?:0

        yAxisLabels.clear()
        var init = false
        // When every sample is 0 dB or lower, no labels are made and the path stays empty.
        if(maxDecibel>0 || minAllDecibel>0){
            init = true
            var scale = 0
            if(yAxisRange.second <= 0){
                scale = (maxDecibel - minAllDecibel)/3
                if(scale<=0)scale = 1
            }else{
                val sum = maxDecibel - minAllDecibel
                // Example with range (0, 5) and samples from 32 to 58 dB: sum 26 is over 15, mult
                // is 25/5/3+1 = 2, so the step is 10; the label count stays near four.
                if(sum > yAxisRange.second*3){
                    // 扩大倍数
                    val mult = (sum-1)/yAxisRange.second/3+1
                    scale = mult * yAxisRange.second
                }else scale = yAxisRange.second
            }
            // Continuing the example: the minimum becomes 32/10*10 = 30 and the maximum becomes
            // (58+10)/10*10 = 60, so the labels are 30dB, 40dB, 50dB and 60dB. The maximum always
            // moves up to the next whole step, even when it is already on one.
            minDecibel = (minAllDecibel - yAxisRange.first%scale)/scale*scale
            maxDecibel = (maxDecibel - yAxisRange.first%scale + scale)/scale*scale
            for (i in minDecibel..maxDecibel step scale) {
                yAxisLabels.add(yAxisFormatter(i))
            }
        }

        sleepPath.reset()
        if(init && audioList.isNotEmpty()){
            for (audio in audioList) {
                // Each bar runs from the sample start to start plus length, with its top at minus
                // its height above `minDecibel`, because y grows downward after `onDraw` moves the
                // origin to the bottom.
                val rect = RectF(
                    (audio.timeMillis - startTime).toFloat(),
                    -(audio.decibel.toInt() - minDecibel).toFloat(),
                    ((audio.timeMillis + audio.timeLength) - startTime).toFloat(),
                    0f
                )
                sleepPath.addRect(rect, Path.Direction.CW)
            }
            // The margins are added here in unscaled units, so `drawSleep` must scale about this
            // same point to keep them unscaled.
            sleepPath.offset(leftMargin,-bottomMargin)
        }
    }

    private fun drawXAxis(canvas: Canvas){
        if(audioList.isEmpty()) return

        val left = leftMargin
        val right = leftMargin + chartWidth

        // x轴
        canvas.drawLine(left, canvas.height - bottomMargin, right, canvas.height - bottomMargin, yAxisLinePaint)

        if(audioList.isNotEmpty()){
            // Two-line labels with the time under a word; the first is centred on the left end of
            // the axis, the second on the right end.
            val xMap = listOf("入睡\n${formatTime(startTime)}","醒来\n${formatTime(endTime)}")
                .zip(listOf(left, right))
            xMap.forEach { (text, x) ->
                val ys = mutableListOf<Int>()
                // Reversed so the time line is drawn first, on the lowest baseline, and the word
                // goes above it.
                val split = text.split("\n").reversed()
                split.forEach {
                    xAxisTextPaint.getTextBounds(it, 0, it.length, textBounds)
                    ys.add(textBounds.height())
                }
                // Baselines start `yOffset` above the view bottom and rise by each line's text
                // height plus 4dp.
                var y = canvas.height - yOffset
                split.forEachIndexed { index,it ->
                    // 从底部向上逐行绘制
                    canvas.drawText(it, x - xAxisTextPaint.measureText(it)/2, y, xAxisTextPaint)
                    y -= ys[index] + dp(4f)
                }
            }
        }
    }

    private fun drawYAxis(canvas: Canvas){
        if(audioList.isEmpty() || yAxisLabels.isEmpty()) return

        // Nominal slot height for one label, used only to limit how tall the text may be.
        val h = chartHeight/yAxisLabels.size
        val ys = mutableListOf<Float>()
        yAxisLabels.forEach {
            yAxisTextPaint.getTextBounds(it, 0, it.length, textBounds)
            ys.add(textBounds.height().toFloat())
        }
        val maxHeight = ys.maxOrNull()?:h
        val xs = mutableListOf<Float>()
        yAxisLabels.forEach {
            xs.add(yAxisTextPaint.measureText(it))
        }
        val maxWidth = xs.maxOrNull()?:(yLabelWidth - dp(8f))
        // Text is shrunk until the widest label fits the label column (minus 8dp) and the tallest
        // fits its slot; `min` with 1 stops it from growing. The text size is changed on the paint
        // itself.
        val widthScale = (yLabelWidth - dp(8f))/maxWidth
        val heightScale = h/maxHeight

        val scale = min(1f, min(widthScale,heightScale))
        // Baseline spacing spreads the labels evenly from the axis bottom up to a top label that
        // sits at one scaled text height inside the chart.
        val v = (chartHeight - maxHeight*scale)/(yAxisLabels.size-1)
        yAxisTextPaint.textSize *= scale
        val first = yAxisLabels.first()
        yAxisTextPaint.getTextBounds(first, 0, first.length, textBounds)
        var y = canvas.height - bottomMargin
        yAxisLabels.forEach { label ->
            if(label.isNotEmpty()){
                yAxisTextPaint.getTextBounds(label, 0, label.length, textBounds)
                canvas.drawText(
                    label,
                    yLabelWidth - yAxisTextPaint.measureText(label),
                    y,
                    yAxisTextPaint
                )
            }
            y -= v
        }

        // y轴
        val x = leftMargin
        canvas.drawLine(x, canvas.height - bottomMargin, x, canvas.height - bottomMargin - chartHeight, yAxisLinePaint)
    }

    private fun formatTime(millis: Long): String {
        return com.dortemex.squirrelsleep.core.ext.TimeUtils.format(millis, "HH:mm")
    }

    /**
     * On a press inside the plot area, the parent is told not to take over the gesture, so a
     * scrolling container does not steal a drag along the bars. This is released again on up or
     * cancel.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if(event.action == MotionEvent.ACTION_DOWN && audioList.isNotEmpty() && event.x in leftMargin .. (leftMargin + chartWidth) && event.y in ( height - bottomMargin - chartHeight) .. (height - bottomMargin)){
            // 拦截滑动
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        if(event.action in listOf(MotionEvent.ACTION_CANCEL,MotionEvent.ACTION_UP)){
            parent?.requestDisallowInterceptTouchEvent(false)
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.apply {


            // The outer save guards the whole draw; the inner save only undoes the bottom-edge
            // translate before the outer restore.
            val saveCount = save()
            try {
                // 绘制 x 轴
                drawXAxis(canvas)

                // 绘制 y 轴
                drawYAxis(canvas)

                runCatching { yAxisTextPaint.getTextBounds(yAxisLabels.first(), 0, yAxisLabels.first().length, textBounds) }

                val translateCount = save()
                try {
                    // The origin moves to the view bottom, so the bars, placed at negative y, grow
                    // upward from `-bottomMargin`.
                    translate(0f, canvas.height.toFloat())
                    // 关联图表 坐标系
                    drawSleep(canvas)
                } finally {
                    restoreToCount(translateCount)
                }
            } finally {
                restoreToCount(saveCount)
            }
        }
    }



    private fun drawSleep(canvas: Canvas){
        val theTimeLength = endTime - startTime
        val decibelLength = maxDecibel - minDecibel

        // Pixels per millisecond and pixels per decibel; for example, 280dp over an 8-hour window
        // of 28,800,000 ms.
        val scaleX = chartWidth/theTimeLength
        val scaleY = chartHeight/decibelLength
        val scaleCount = canvas.save()
        // Scaling about (`leftMargin`, `-bottomMargin`) keeps the axis corner fixed, so only the
        // bar offsets from the margins are stretched.
        canvas.scale(scaleX,scaleY,leftMargin,-bottomMargin)
        try {
            canvas.drawPath(sleepPath, linePaint)

            // The selected rectangle is built in the same raw units and offset as the path, so the
            // same scale places it exactly over its bar.
            selectedAudio?.apply {
                selectedRect.set(
                    (timeMillis - startTime).toFloat(),
                    -(decibel.toInt() - minDecibel).toFloat(),
                    ((timeMillis + timeLength) - startTime).toFloat(),
                    0f
                )
                selectedRect.offset(leftMargin, -bottomMargin)
                canvas.drawRect(selectedRect, selectedPaint)
            }
        } finally {
            canvas.restoreToCount(scaleCount)
        }
    }

    /**
     * Reused on each draw of the highlight rather than allocated per frame.
     */
    var selectedRect = RectF()

    /**
     * Every event, moves included, picks a sample and fires the listener; returning true keeps the
     * gesture here. Errors inside are swallowed by `runCatching`.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        runCatching {
            val x: Float = event.x
            // 将触摸点 x 坐标换算为时间
            val xt :Long = ((x - leftMargin)/chartWidth* (endTime - startTime)).toInt() + startTime
            val list = audioList.sortedBy { it.timeMillis }
            val index = runCatching {
                // Index 0 means the touch is before the first sample, `size` means it is after the
                // last start, and otherwise it is the first sample starting later than the touch.
                when{
                    list.isEmpty() -> -1
                    list.first().timeMillis > xt -> 0
                    list.last().timeMillis < xt -> list.size
                    else -> list.indexOfFirst { it.timeMillis > xt }
                }
            }.getOrElse{
                LogUtils.e(it.stackTraceToString())
                -1
            }

            val selected = when(index){
                0 -> list.first()
                list.size -> list.last()
                -1 -> null
                else -> {
                    runCatching {
                        val f1 = list[index - 1]
                        // A touch inside the previous bar picks it. Otherwise the closer gap wins
                        // and ties go to the earlier bar. For example, with a bar from 1000 to
                        // 1200 and the next starting at 1500, a touch at 1300 picks the earlier
                        // bar (gap 100 against 200), and a touch at 1400 picks the next one.
                        if (xt in f1.timeMillis .. (f1.timeMillis + f1.timeLength)) f1
                        else {
                            if( (list[index].timeMillis - xt) >= (xt-f1.timeMillis-f1.timeLength) ) f1 else list[index]
                        }
                    }.getOrDefault(list[index])
                }
            }

            // The listener is called before the field is set, so it sees the new choice before the
            // redraw is posted.
            audioSelectedListener?.invoke(selected)
            selectedAudio = selected
        }
        return true
    }

    /**
     * The chart is laid out at these fixed sizes rather than from the view size; only the canvas
     * height is read, to anchor everything to the bottom edge.
     */
    companion object{
        // 图表宽度
        val chartWidth = dp(280f)
        // 图表高度
        val chartHeight = dp(110f)
        // 图表主体左边距
        val leftMargin = dp(45f)
        // 图表主体下边距
        val bottomMargin = dp(47f)
        // x轴文本基线离视图底部的距离
        val yOffset = dp(20f)
        // y轴文本区域宽度
        val yLabelWidth = dp(39f)
    }

}
