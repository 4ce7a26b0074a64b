/*
 * A wheel picker driven by touch. Moves set a temporary dragOffset that onDraw uses to slide the
 * rows. Release turns that offset into whole steps, clears it and hands the new index to select.
 * Rows are a fifth of the view's height, so five fit. select alone calls onSelected, and only for
 * a real change, so setData never fires it.
 */
package com.dortemex.squirrelsleep.base.view.picker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.dortemex.squirrelsleep.core.ext.dp
import kotlin.math.roundToInt

/**
 * A wheel of text items, the selected one in the middle row, brighter and larger, two rows
 * above and below. Dragging turns the wheel; on release it settles on the nearest item and, when
 * that item differs from before, tells onSelected its index. A tap above or below the middle
 * selects the row tapped.
 */
class SimplePickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val visibleRows = 5
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    private var items: List<String> = emptyList()
    private var onSelected: ((Int) -> Unit)? = null

    var selectedIndex = 0
        private set

    var normalTextColor: Int = Color.parseColor("#80FFFFFF")
    var selectedTextColor: Int = Color.WHITE
    var normalTextSize: Float = 16f.dp
    var selectedTextSize: Float = 20f.dp

    private var downY = 0f
    private var dragOffset = 0f
    private var moved = false

    /**
     * Before the first layout the height is 0, so rows fall back to 40 dp, the same row size that
     * onMeasure's default height assumes.
     */
    private val rowHeight: Float
        get() = if (height > 0) height.toFloat() / visibleRows else 40f.dp

    /**
     * Shows list with item selected (kept within the list) and tells later changes to
     * onSelected.
     */
    fun setData(list: List<String>, selected: Int, onSelected: (Int) -> Unit) {
        items = list
        selectedIndex = if (list.isEmpty()) 0 else selected.coerceIn(0, list.lastIndex)
        this.onSelected = onSelected
        dragOffset = 0f
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val defaultHeight = (40f.dp * visibleRows).roundToInt()
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(defaultHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        if (items.isEmpty()) return
        val centerY = height / 2f
        // Whole rows dragged change which item sits in the middle, and rest is the leftover.
        // Example: row height 40 and dragOffset 90 give shift 2 and rest 10, so with selectedIndex
        // 5, item 3 is drawn 10 px below centre.
        val shift = (dragOffset / rowHeight).toInt()
        val rest = dragOffset - shift * rowHeight
        val middle = selectedIndex - shift
        // Rows -3 to 3 are drawn, one more on each side than shows, so a row sliding in during a
        // drag is drawn. Rows outside the list are skipped.
        for (row in -(visibleRows / 2 + 1)..(visibleRows / 2 + 1)) {
            val index = middle + row
            if (index !in items.indices) continue
            val y = centerY + row * rowHeight + rest
            // The middle row is highlighted only while it is less than half a row from centre.
            val isCenter = row == 0 && kotlin.math.abs(rest) < rowHeight / 2
            textPaint.color = if (isCenter) selectedTextColor else normalTextColor
            textPaint.textSize = if (isCenter) selectedTextSize else normalTextSize
            val baseline = y - (textPaint.descent() + textPaint.ascent()) / 2
            canvas.drawText(items[index], width / 2f, baseline, textPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (items.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                moved = false
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                dragOffset = event.y - downY
                // Only a move of more than a quarter row counts as a drag, so a little jitter
                // still ends as a tap.
                if (kotlin.math.abs(dragOffset) > rowHeight / 4) moved = true
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A drag moves against the finger: dragOffset 90 with row height 40 rounds to 2,
                // so steps is -2, matching what onDraw showed. A tap counts rows from the centre:
                // a tap 1.2 rows below it gives +1.
                val steps = if (moved) {
                    -(dragOffset / rowHeight).roundToInt()
                } else {
                    ((event.y - height / 2f) / rowHeight).roundToInt()
                }
                dragOffset = 0f
                // Clamped, so an overlong drag or a tap on the edge settles on the first or last
                // item.
                select((selectedIndex + steps).coerceIn(0, items.lastIndex))
                if (!moved) performClick()
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun select(index: Int) {
        val changed = index != selectedIndex
        selectedIndex = index
        invalidate()
        if (changed) onSelected?.invoke(index)
    }
}
