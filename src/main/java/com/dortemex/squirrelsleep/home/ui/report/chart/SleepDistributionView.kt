/*
 * Draws one night's sleep as colored bars in three vertical bands. The layout uses a fixed 347 by
 * 178 design space, which onDraw scales uniformly to fit the view and then centers. Callers assign
 * sleepSegments, a list of timestamp and state pairs; its setter sorts and copies them, then
 * schedules a redraw. Each entry's state lasts from its own timestamp to the next entry's, so the
 * last entry only marks where the chart ends. onDraw draws the overall start and end times, a
 * baseline and a legend, then shifts right by leftMargin so the sleep labels and bars share the x
 * range 0 to barAreaWidth.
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
import androidx.core.graphics.withSave
import com.dortemex.squirrelsleep.core.ext.TimeUtils
import com.dortemex.squirrelsleep.core.ext.dp

class SleepDistributionView @JvmOverloads constructor(
    context: Context, attrRes: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : View(context, attrRes, defStyleAttr, defStyleRes) {

    /**
     * START and AWAKE share one paint and one band, and both are skipped when finding the first
     * and last sleep entries.
     */
    enum class SleepState { START, LIGHT_SLEEP, DEEP_SLEEP, AWAKE }
    companion object {
        const val designWidth = 347f
        const val designHeight = 178f
        const val topMargin = 50f
        const val leftMargin = 20f
        /**
         * 327 - 20 = 307 design units, the width that time is mapped onto for both the bars and
         * the sleep labels.
         */
        const val barAreaWidth = 327f - leftMargin
        const val tickLength = 5f
        const val labelTextSize = 14f
        const val chartBottomY = 148f
    }

    /**
     * Shared by drawTimeMarker and drawLegend to measure text height without allocating during
     * draw.
     */
    private val textBounds = Rect()
    private val timeMarkTextPaint by lazy {
        Paint().apply {
            color = Color.parseColor("#B5C2E3")
            textSize = 10f
        }
    }
    private val labelMarkTextPaint by lazy {
        Paint().apply {
            color = Color.parseColor("#646C93")
            textSize = 12f
        }
    }
    private val awakeMarkPaint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = Color.parseColor("#DEBF88")
            style = Paint.Style.FILL
        }
    }
    private val lightSleepMarkPaint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = Color.parseColor("#20B3A1")  // 浅睡颜色
            style = Paint.Style.FILL
        }
    }
    private val deepSleepMarkPaint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = Color.parseColor("#004DFD") // 深睡颜色
            style = Paint.Style.FILL
        }
    }
    // 绘制刻度
    private val linePaint by lazy {
        Paint().apply {
            color = Color.parseColor("#D8D8D8")
            strokeWidth = 1 / dp(1f)
            style = Paint.Style.FILL_AND_STROKE
            strokeCap = Paint.Cap.ROUND
        }
    }

    // 绘制时间文字及其上方的标签
    private fun drawTimeMarker(canvas: Canvas, time: String, label: String, x: Float, y: Float) {
        // The time text is centered on x with its baseline at y, and the label is centered above
        // it, raised by the time text's height plus 5 units.
        timeMarkTextPaint.getTextBounds(time, 0, time.length, textBounds)
        val height = textBounds.height()
        val width = timeMarkTextPaint.measureText(time)
        canvas.drawText(time, x - width / 2, y, timeMarkTextPaint)
        val labelWidth = timeMarkTextPaint.measureText(label)
        canvas.drawText(label, x - labelWidth / 2, y - height - 5f, timeMarkTextPaint)
    }

    private fun drawSleepTimeLabels(canvas: Canvas) {
        // Finds the first light or deep sleep entry, falling back to 0 when there is none.
        val startIndex = sleepSegments.indexOfFirst {
            (it.second == SleepState.START || it.second == SleepState.AWAKE).not()
        }.let { if (it < 0) 0 else it }
        // Walks backward to the last sleep entry; after previous(), nextIndex() is that entry's
        // own index. One is then added so the label shows when that sleep ends, which is the next
        // entry's timestamp, unless it is already the final entry. With no sleep entry at all, the
        // index falls back to size - 2.
        val endIndex = sleepSegments.listIterator(sleepSegments.size).run {
            while (hasPrevious()) {
                val previous = previous()
                if (previous.second == SleepState.START || previous.second == SleepState.AWAKE) {
                    continue
                }
                return@run nextIndex()
            }
            -1
        }.let { if (it < 0) sleepSegments.size - 2 else if (it < sleepSegments.size - 1) it + 1 else it }
        val sleepSegmentStart = sleepSegments[0].first
        val sleepStartTime = sleepSegments[startIndex].first
        val sleepEndTime = sleepSegments[endIndex].first
        val timeDuration = sleepSegments.last().first - sleepSegmentStart
        val timeSpan = timeDuration.toFloat()
        val timeStartText = sleepStartTime.formatTime()
        val timeEndText = sleepEndTime.formatTime()
        val timeStartWidth = timeMarkTextPaint.measureText(timeStartText)
        val timeEndWidth = timeMarkTextPaint.measureText(timeEndText)
        val halfSpace = dp(1f)
        // True when the two labels, each centered on its time, would overlap. For example, on an
        // 8-hour chart, sleep from hour 1 to hour 1.5 is 0.5 / 8 * 307 ≈ 19.2 units wide. Two
        // labels 25 units wide need 25, so they must be spread apart.
        val space = (timeStartWidth + timeEndWidth) / 2 > (sleepEndTime - sleepStartTime) / timeSpan * barAreaWidth
        val result = if (!space) {
            Pair(
                (sleepStartTime - sleepSegmentStart) / timeSpan * barAreaWidth,
                (sleepEndTime - sleepSegmentStart) / timeSpan * barAreaWidth
            )
        } else {
            val halfTimeStartWidth = timeStartWidth / 2
            val startX = (sleepStartTime - sleepSegmentStart) / timeSpan * barAreaWidth
            // The start label would cross the bar area's left edge, so it stays on its time and
            // the end label is pushed right to sit just after it, dp(1f) apart.
            if (halfTimeStartWidth > startX) {
                Pair(
                    startX,
                    startX + halfTimeStartWidth + timeEndWidth / 2 + halfSpace
                )
            } else {
                val halfTimeEndWidth = timeEndWidth / 2
                // The end label would cross the right edge, so it stays on its time and the start
                // label is pulled left to sit just before it.
                if (halfTimeEndWidth > (sleepSegmentStart + timeDuration - sleepEndTime) / timeSpan * barAreaWidth) {
                    val endX = (sleepEndTime - sleepSegmentStart) / timeSpan * barAreaWidth
                    Pair(
                        (endX - halfTimeStartWidth - halfTimeEndWidth - halfSpace),
                        endX
                    )
                } else {
                    // Each label moves outward by its own half width, so the start label ends at
                    // its time and the end label begins at its time.
                    Pair(
                        startX - halfTimeStartWidth,
                        (sleepEndTime - sleepSegmentStart) / timeSpan * barAreaWidth + halfTimeEndWidth
                    )
                }
            }
        }
        // 1. 绘制开始时间和结束时间的标签
        drawTimeMarker(canvas, timeStartText, "入睡", result.first, 30f)
        drawTimeMarker(canvas, timeEndText, "醒来", result.second, 30f)
    }

    private fun drawLegend(canvas: Canvas) {
        // Draw legend squares
        canvas.drawRoundRect(RectF(84f, 149f, 90f, 153f), 1f, 1f, awakeMarkPaint)
        canvas.drawRoundRect(RectF(157f, 149f, 163f, 153f), 1f, 1f, lightSleepMarkPaint)
        canvas.drawRoundRect(RectF(230f, 149f, 236f, 153f), 1f, 1f, deepSleepMarkPaint)
        // The bounds of one label set the offset that centers all three legend texts vertically on
        // y = 150.
        labelMarkTextPaint.getTextBounds("清醒", 0, 2, textBounds)

        // Draw legend text next to squares
        canvas.drawText("清醒", 94f, 150f  + textBounds.height() / 2, labelMarkTextPaint)
        canvas.drawText("浅睡", 167f, 150f  + textBounds.height() / 2, labelMarkTextPaint)
        canvas.drawText("深睡", 240f, 150f  + textBounds.height() / 2, labelMarkTextPaint)
    }

    private fun drawSleepBars(canvas: Canvas) {
        val firstTimeMark = sleepSegments.first().first
        // Offsets are relative to the first timestamp, and timeScaler maps the last offset to
        // barAreaWidth.
        val timestamps = sleepSegments.map { it.first - firstTimeMark }
        val timeScaler = barAreaWidth / timestamps.last().toFloat()
        var lastStartTime = 0f
        val oldSleepSegments = sleepSegments.slice(0 until sleepSegments.size)
        val sleepSegmentsMap = oldSleepSegments.map { it.second }
        // Pairs each state with the next entry's offset, which is when that state ends; zip stops
        // at the shorter list, so the final entry's state gets no bar.
        val sleepSegmentsInfo =
            sleepSegmentsMap.zip(timestamps.slice(1 until timestamps.size))
        val normalizeSleepSegmentsInfo = mutableListOf<Pair<SleepState, Long>>()
        var middleSleepLightInfo: Pair<SleepState, Long>? = null
        // Merges runs of equal states, because a pending pair is only added once the state
        // changes. For example, START@0, LIGHT@60, LIGHT@120, DEEP@180, AWAKE@240 becomes
        // (START,60), (LIGHT,180), (DEEP,240). With scaler 307/240, the bars span 0–76.75,
        // 76.75–230.25 and 230.25–307.
        for (segment in sleepSegmentsInfo) {
            if (middleSleepLightInfo?.first != segment.first && middleSleepLightInfo != null) {
                normalizeSleepSegmentsInfo.add(middleSleepLightInfo)
            }
            middleSleepLightInfo = segment
        }
        // The last pending pair is never added inside the loop, so it is appended here unless an
        // equal pair is already in the list.
        if (middleSleepLightInfo != null && middleSleepLightInfo !in normalizeSleepSegmentsInfo) {
            normalizeSleepSegmentsInfo.add(middleSleepLightInfo)
        }
        // Draw each merged segment as a bar in its state's band, up to its end time
        for (segment in normalizeSleepSegmentsInfo) {
            val paint = when (segment.first) {
                SleepState.AWAKE, SleepState.START -> awakeMarkPaint
                SleepState.LIGHT_SLEEP -> lightSleepMarkPaint
                SleepState.DEEP_SLEEP -> deepSleepMarkPaint
            }
            // The bands stack downward: awake 44–60, light 60–84 and deep 84–116.
            val top = when (segment.first) {
                SleepState.AWAKE, SleepState.START -> 44f
                SleepState.LIGHT_SLEEP -> 60f
                SleepState.DEEP_SLEEP -> 84f
            }
            val bottom = when (segment.first) {
                SleepState.AWAKE, SleepState.START -> 60f
                SleepState.LIGHT_SLEEP -> 84f
                SleepState.DEEP_SLEEP -> 116f
            }
            // Each bar starts where the previous one ended, so the bars tile the range from 0 to
            // the last end offset with no gaps.
            canvas.drawRect(
                lastStartTime,
                top,
                timeScaler * segment.second,
                bottom,
                paint)
            lastStartTime = timeScaler * segment.second
        }
    }

    private fun Long.formatTime(): String {
        return TimeUtils.format(this, "HH:mm")
    }

    var sleepSegments: List<Pair<Long, SleepState>> = ArrayList()
        set(value) {
            // The backing field is the ArrayList created at declaration; it is refilled here, so
            // later changes to the caller's list do not reach the view.
            val list = field as MutableList<Pair<Long, SleepState>>
            list.clear()
            list.addAll(if (value.isNotEmpty()) value.sortedWith(compareBy<Pair<Long, SleepState>> { it.first }) else value)
            // postInvalidate lets the list be assigned from a thread other than the UI thread.
            postInvalidate()
        }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (sleepSegments.size < 3) {
            return
        }
        canvas?.withSave {
            // 计算缩放比例
            val scaleX = width / 347f // 原始宽度
            val scaleY = height / 178f // 原始高度
            val scale = minOf(scaleX, scaleY)
            // 计算缩放后的宽度和高度
            val scaledWidth = 347f * scale
            val scaledHeight = 178f * scale
            // 计算居中位移
            val dx = (this.width - scaledWidth) / 2f
            val dy = (this.height - scaledHeight) / 2f
            translate(dx, dy)
            scale(scale, scale)
            // 2. 绘制开始时间和结束时间的标签
            drawTimeMarker(this, sleepSegments.first().first.formatTime(), "开始", 20f, 164f)
            drawTimeMarker(this, sleepSegments.last().first.formatTime(), "结束", 327f, 164f)
            // 3. 绘制刻度线 x = 20 to 327 y= 128
            drawLine(20f, chartBottomY - 20f, 327f, chartBottomY - 20f, linePaint)
            drawLegend(this)
            withSave {
                // Moves bar-area x 0 onto design x 20, the start of the baseline.
                translate(leftMargin, 0f)
                drawSleepTimeLabels(this)
                drawSleepBars(this)
            }
        }
    }

}
