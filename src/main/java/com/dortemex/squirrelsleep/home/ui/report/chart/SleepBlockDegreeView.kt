/*
 * Draws a sleep-percentage line chart with time on the x axis, 0–100% on the y axis, dashed grid
 * lines and a red target reference line. setSleepData copies the points and calls
 * calculateChartData, which builds the curve path in raw data units and picks the line's colour
 * shader. onDraw then draws the labels and grid in pixels, translates to the view's bottom edge
 * and scales the path to chartWidth by chartHeight. minTime, maxTime, chartPath and linePaint's
 * shader are written by calculateChartData and only read while drawing, so data must be set before
 * a draw can show a curve.
 */
package com.dortemex.squirrelsleep.home.ui.report.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.toColorInt
import androidx.core.graphics.withSave
import androidx.core.graphics.withScale
import androidx.core.graphics.withTranslation

import com.dortemex.squirrelsleep.core.ext.TimeUtils
import com.dortemex.squirrelsleep.core.ext.dp

/**
 * Every element is laid out from the view's bottom-left corner, not its top, so extra height only
 * adds empty space above the chart.
 */
class SleepBlockDegreeView @JvmOverloads constructor(
    context: Context, attrRes: AttributeSet?, defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : View(context, attrRes, defStyleAttr, defStyleRes) {

    companion object {
        /**
         * Pixel size of the plot area; the curve is scaled so the full time span fills chartWidth
         * and the 0–100 value range fills chartHeight.
         */
        val chartWidth = dp(272f)
        val chartHeight = dp(125f)

        val baseValue = 40
        val leftPadding = dp(54f) // 左边的坐标尺范围
        val bottomPadding = dp(40f) // 下方的坐标尺范围
        val yLabelOffset = dp(40f) // y轴距离右侧内容的距离
    }

    /**
     * Scratch rectangle shared by both axis methods; each getTextBounds call overwrites it, so
     * read it right after measuring.
     */
    val textBounds = Rect()

    /**
     * Earliest and latest timestamps in the data, set by calculateChartData; onDraw divides
     * chartWidth by their difference to get the horizontal scale.
     */
    var minTime = 0L
    var maxTime = 0L
    /**
     * Together these define the value range mapped to chartHeight: a value v sits (v -
     * valueOffset) / (maxValue - valueOffset) of the way up.
     */
    val valueOffset = 0
    val maxValue = 100

    private var sleepData: MutableList<Pair<Long, Int>> = mutableListOf()
    /**
     * Same 0–100 units as the data values; it decides where the line switches from blue to red and
     * where the red reference line is drawn.
     */
    private var targetValue = 60

    private val chartPath = Path()


    /**
     * No colour is set here because calculateChartData always installs a LinearGradient shader
     * before drawing.
     */
    private val linePaint: Paint by lazy {
        Paint().apply {
            strokeWidth = dp(1f)
            style = Paint.Style.STROKE
        }
    }


    /**
     * X 轴 文本画笔
     */
    private val xAxisTextPaint: Paint by lazy {
        Paint().apply {
            color = "#B5C2E3".toColorInt()
            textSize = dp(10f)
            style = Paint.Style.FILL
        }
    }

    /**
     * y轴 文本画笔
     */
    private val yAxisTextPaint: Paint by lazy {
        Paint().apply {
            color = "#F2F3F7".toColorInt()
            textSize = dp(10f)
            style = Paint.Style.FILL
        }
    }

    private val yAxisTopLinePaint: Paint by lazy {
        Paint().apply {
            color = "#4E5370".toColorInt()
            strokeWidth = dp(1f)
            style = Paint.Style.FILL_AND_STROKE
        }
    }
    private val yAxisLinePaint: Paint by lazy {
        Paint().apply {
            color = "#676C87".toColorInt()
            strokeWidth = dp(1f)
            style = Paint.Style.FILL_AND_STROKE
            pathEffect = DashPathEffect(floatArrayOf(dp(4f), dp(4f)), dp(2f))
        }
    }

    private val ySuitLinePaint: Paint by lazy {
        Paint().apply {
            color = "#D83C41".toColorInt()
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = dp(1f)
            pathEffect = DashPathEffect(floatArrayOf(dp(4f), dp(4f)), dp(2f))
        }
    }

    /**
     * Does nothing when the data is empty, so minTime, maxTime, the path and the shader keep their
     * previous values.
     */
    private fun calculateChartData() {
        if (sleepData.isEmpty()) return
        val timeList = sleepData.map { it.first }.sorted()
        minTime = timeList.first()
        maxTime = timeList.last()

        // 生成路径
        chartPath.reset()
        // Points are placed at x = time - minTime and y = -(value - valueOffset), so higher values
        // go upward once the canvas is translated to the bottom. The final offset moves the data
        // origin onto the pivot used by the scale in onDraw, keeping the first point on the left
        // axis.
        sleepData.sortedBy { it.first }.apply {
            // 起点
            chartPath.moveTo(
                this.first().first.toFloat() - minTime,
                -(this.first().second.toFloat() - valueOffset)
            )
            // 线段
            this.forEach {
                chartPath.lineTo(
                    it.first.toFloat() - minTime,
                    -(it.second.toFloat() - valueOffset)
                )
            }
        }

        // 生成渐变
        sleepData.sortedBy { it.second }.apply {
            // 取出y轴最小值和最大值
            val minValue = this.first().second
            val maxValue = this.last().second

            // 需要考虑坐标尺是上还是下的情况
            val bottomY = -(minValue.toFloat() - valueOffset) - bottomPadding
            // These use the same unscaled coordinates as the offset path, so the gradient runs
            // from the highest point (topY) to the lowest point (bottomY) of the curve after the
            // canvas scale.
            val topY = -(maxValue.toFloat() - valueOffset) - bottomPadding

            // Each branch is chosen by comparing the data's own minimum and maximum with
            // targetValue; this local maxValue shadows the field. Data that is all equal to
            // targetValue falls into the first branch, so the else branch always has maxValue >
            // minValue and never divides by zero.
            when {
                // 最小值不低于基准值，直接渲染红色
                minValue > this@SleepBlockDegreeView.targetValue || (minValue == this@SleepBlockDegreeView.targetValue && minValue == maxValue) -> {
                    linePaint.setShader(
                        LinearGradient(
                            0f,
                            topY,
                            0f,
                            bottomY,
                            intArrayOf("#D83C41".toColorInt(), "#D83C41".toColorInt()),
                            floatArrayOf(0f, 1f),
                            Shader.TileMode.CLAMP
                        )
                    )

                }
                // 最大值都小于基准值，那直接渲染固定色
                maxValue < this@SleepBlockDegreeView.targetValue -> {
                    linePaint.setShader(
                        LinearGradient(
                            0f,
                            topY,
                            0f,
                            bottomY,
                            intArrayOf("#5564B8".toColorInt(), "#5564B8".toColorInt()),
                            floatArrayOf(0f, 1f),
                            Shader.TileMode.CLAMP
                        )
                    )
                }
                // 跨过基准值，按比例分段着色
                else -> {
                    // Fraction from the top of the curve where the target lies. For example, min
                    // 40, max 80 and target 60 give (80-60)/(80-40) = 0.5. The repeated stops at
                    // rate make a hard edge: red above the target, blue below it.
                    val rate =
                        ((maxValue - this@SleepBlockDegreeView.targetValue).toFloat() / (maxValue - minValue).toFloat())
                    linePaint.setShader(
                        LinearGradient(
                            0f,
                            topY,
                            0f,
                            bottomY,
                            intArrayOf(
                                "#D83C41".toColorInt(), "#D83C41".toColorInt(),
                                "#5564B8".toColorInt(), "#5564B8".toColorInt()
                            ),
                            floatArrayOf(0f, rate, rate, 1f),
                            Shader.TileMode.CLAMP
                        )
                    )
                }
            }

        }

        // 设置页面偏移，到准确位置
        chartPath.offset(leftPadding, -bottomPadding)

    }

    private fun drawXAxis(canvas: Canvas) {
        if (sleepData.isEmpty()) return
        // 获取X轴显示刻度, 最小的时间和最大的时间
        val times = this.sleepData.sortedBy { it.first }
        // The two labels sit under the left and right ends of the plot area and are centred on
        // those x positions.
        listOf(
            "入睡\n" + formatTime(times.first().first),
            "醒来\n" + formatTime(times.last().first)
        ).zip(listOf(leftPadding, leftPadding + chartWidth)).forEach {
            val lines = it.first.split("\n")
            // 计算每行文本的高度
            lines.map {
                xAxisTextPaint.getTextBounds(it, 0, it.length, textBounds)
                textBounds.height()
            }.reversed().apply {
                // 从底部开始向上逐行绘制
                var startX = canvas.height - (xAxisTextPaint.fontMetrics.descent - baseline)
                lines.reversed().forEachIndexed { index, s ->
                    canvas.drawText(
                        s,
                        it.second - xAxisTextPaint.measureText(s) / 2,
                        startX,
                        xAxisTextPaint
                    )
                    // Line heights were reversed along with the lines, so this[index] is the
                    // height of the line just drawn. The next line starts that height plus 4dp
                    // higher.
                    startX -= (this[index] + dp(4f))
                }

            }

        }


    }

    private fun drawYAxis(canvas: Canvas) {

        val allPadding = bottomPadding
        var x = leftPadding
        var y = canvas.height - allPadding
        val chartWidth = chartWidth
        val chartHeight = chartHeight
        val yLabelOffsetReal = yLabelOffset

        val yLabels =
            listOf("0%", "25%", "50%", "75%", "100%")
        // Each label is centred at one point: yLabelOffset minus half the widest label's width.
        // This places the right edge of the widest label at yLabelOffset; for a 20px-wide label,
        // the centre is 10px left of it.
        var yLabelOffset =
            yLabelOffsetReal - (yLabels.map { yAxisTextPaint.measureText(it) }.maxOrNull() ?: dp(12f)) / 2f

        // One grid step is 25 percentage points. The target line is placed targetValue / 25 steps
        // up, so 60 gives 2.4 steps, which is 0.6 of chartHeight, matching where the curve draws a
        // value of 60.
        val stepY = chartHeight / 4
        yAxisTextPaint.getTextBounds(yLabels.first(), 0, yLabels.first().length, textBounds)

        yLabels.forEach {
            // 文本
            val text = it
            yAxisTextPaint.getTextBounds(text, 0, text.length, textBounds)
            canvas.drawText(
                text,
                yLabelOffset - yAxisTextPaint.measureText(text) / 2f,
                y + textBounds.height() / 2,
                yAxisTextPaint
            )
            // 100% 处不绘制分割线
            if (it != "100%") {
                // Dashed lines are drawn at 0–75%; the 100% line is drawn afterwards as a solid
                // line, shifted down by half its stroke.
                canvas.drawLine(x, y, x + chartWidth, y, yAxisLinePaint)
            }
            y -= stepY
        }

        // 最上方画个分割线
        canvas.drawLine(
            x,
            canvas.height - allPadding - chartHeight - yAxisTopLinePaint.strokeWidth / 2, x + chartWidth,
            canvas.height - allPadding - chartHeight - yAxisTopLinePaint.strokeWidth / 2, yAxisTopLinePaint
        )
        // 目标值参考线
        canvas.drawLine(
            x,
            canvas.height - allPadding - (targetValue.toFloat()) / 25f * (stepY) - ySuitLinePaint.strokeWidth / 2,
            x + chartWidth,
            canvas.height - allPadding - (targetValue.toFloat()) / 25f * (stepY) - ySuitLinePaint.strokeWidth / 2,
            ySuitLinePaint
        )

    }


    private fun formatTime(time: Long): String {
        // Formats the timestamp with TimeUtils using the hour:minute pattern.
        return TimeUtils.format(time, "HH:mm")
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // withSave restores the canvas after the translation and scale, so later drawing is not
        // affected.
        canvas?.withSave {
            drawXAxis(this)
            drawYAxis(this)

            // 移动到图表底部
            val offset = this.height.toFloat()
            // After this translation y = 0 is the view's bottom, matching the negative y values
            // stored in chartPath.
            this.withTranslation(0f, offset) {
                // 画曲线
                // 计算 缩放大小
                val scaleX = chartWidth / (maxTime - minTime).toFloat()
                val scaleY = chartHeight / (maxValue.toFloat() - valueOffset)
                val pivotX = leftPadding
                val pivotY = -bottomPadding

                // Scaling about (leftPadding, -bottomPadding) keeps the data origin fixed there
                // while stretching the offsets. A point stored at (leftPadding + dt,
                // -bottomPadding - v) lands at (leftPadding + dt·scaleX, -bottomPadding -
                // v·scaleY).
                this.withScale(scaleX, scaleY, pivotX, pivotY) {
                    this.drawPath(this@SleepBlockDegreeView.chartPath, this@SleepBlockDegreeView.linePaint)
                }
            }
        }
    }

    /**
     * The points are copied into the view's own list, so later changes to the caller's list do not
     * affect the chart.
     */
    fun setSleepData(list: List<Pair<Long, Int>>) {
        this.sleepData.apply {
            clear()
            addAll(list)
        }
        calculateChartData()
        // postInvalidate asks for a redraw from any thread, after the path and shader have been
        // rebuilt.
        postInvalidate()
    }
}
