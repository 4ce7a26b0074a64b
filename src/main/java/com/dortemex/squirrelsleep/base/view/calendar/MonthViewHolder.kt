/*
 * Builds the day grid for one calendar month in a seven-column RecyclerView. The init block sets
 * up the grid once. Each bind call then rebuilds the whole list of DayItems, in three parts:
 * leading days from the previous month, the month's own days, and trailing days that fill out the
 * last row. The click callbacks are vars, but bind copies the current ones into each DayItem, so a
 * callback swapped in later only takes effect on the next bind.
 */
package com.dortemex.squirrelsleep.base.view.calendar

import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortemex.squirrelsleep.core.ext.dayOfWeek
import com.dortemex.squirrelsleep.core.ext.dayStartMillis
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.isSameDay
import com.dortemex.squirrelsleep.core.ext.newCalendar
import java.util.Calendar
import java.util.Date

class MonthViewHolder(
    container: FrameLayout,
    itemView: RecyclerView,
    var onPrevMonthClick: (DayItem) -> Unit = {},
    var onNextMonthClick: (DayItem) -> Unit = {},
    var onSleepReportClick: (DayItem) -> Unit = {},
    var onNormalClick: (DayItem) -> Unit = {},
) : RecyclerView.ViewHolder(container) {

    val adapter = DayAdapter()

    // Set before the grid is built, so it holds the last requested month even if building fails.
    var monthMillis: Long = 0

    init {
        // One week per row, so each position modulo 7 is a weekday column.
        itemView.layoutManager = GridLayoutManager(itemView.context, 7)
        itemView.setPadding(13.dp, 0, 17.dp, 0)
        itemView.adapter = adapter
        itemView.overScrollMode = View.OVER_SCROLL_NEVER

        itemView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.left = 6.dp
                outRect.right = 6.dp
                outRect.top = 2.dp
                outRect.bottom = 2.dp
            }
        })
    }

    // Day types: 0 normal, 1 has sleep data, 2 outside the current month, 3 today
    fun bind(millis: Long, hasSleepDate: List<Long>, todayStartMillis: Long) {
        monthMillis = millis
        // If anything throws while building, the adapter keeps its previous items.
        kotlin.runCatching {
            val daysOfMonth = mutableListOf<DayItem>()
            val preMonthDays = millis.dayOfWeek
            val monthDays = CalendarViewUtils.getMaxDayOfMonth(Date(millis))
            val nextMonthDays =
                6 - CalendarViewUtils.getMonthEndDate(Date(millis)).time.dayOfWeek
            val todayStart = System.currentTimeMillis().dayStartMillis
            val cal = newCalendar().apply {
                timeInMillis = millis
                set(Calendar.DAY_OF_MONTH, 1)
                // Steps back from the 1st by the leading-cell count, so cal starts at the grid's
                // first cell.
                add(Calendar.DAY_OF_MONTH, -preMonthDays)
            }


            // Leading cells are labelled upward from this number, e.g. 29, 30, 31 for three cells
            // before a month whose predecessor has 31 days.
            val prevMonthDay = cal[Calendar.DAY_OF_MONTH]
            repeat(preMonthDays) {
                val startMillis = cal.timeInMillis
                daysOfMonth.add(DayItem(2, startMillis, prevMonthDay + it, onPrevMonthClick))
                cal.add(Calendar.DAY_OF_YEAR, 1)
            }

            repeat(monthDays) {
                val cellStartMillis = cal.timeInMillis
                val type = when {
                    // Today takes precedence over sleep data, so a today cell with a record still
                    // gets type 3.
                    todayStartMillis.isSameDay(cellStartMillis) -> 3
                    hasSleepDate.find { it.isSameDay(cellStartMillis) } != null -> 1
                    else -> 0
                }
                daysOfMonth.add(
                    DayItem(
                        status = type,
                        value = cellStartMillis,
                        valueInMonth = it + 1,
                        onClickListener = when (type) {
                            1, 3 -> onSleepReportClick
                            2 -> { _ -> }
                            else -> onNormalClick
                        }
                    )
                )
                // Calendar rolls over month and year ends, so the trailing cells continue into the
                // next month.
                cal.add(Calendar.DAY_OF_YEAR, 1)
            }

            repeat(nextMonthDays) {
                val startMillis = cal.timeInMillis
                // Trailing cells are labelled from 1, as the first days of the next month.
                daysOfMonth.add(DayItem(2, startMillis, it + 1, onNextMonthClick))
                cal.add(Calendar.DAY_OF_YEAR, 1)
            }
            daysOfMonth
        }.onSuccess {
            adapter.setItems(it)
        }
    }
}
