/*
 * Adapter with one page per month, from CalendarViewUtils.startMillis through the later of
 * endMillis and the current time. Each page is a FrameLayout holding a nested RecyclerView, which
 * MonthViewHolder fills for the month start computed from the position.
 */
package com.dortemex.squirrelsleep.base.view.calendar

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.Date

internal class MonthAdapter : RecyclerView.Adapter<MonthViewHolder>() {

    private val startMillis = CalendarViewUtils.startMillis

    var endMillis  = 0L
    var dates: MutableList<Long> = ArrayList()
    var selectedMillis = Long.MIN_VALUE
    /**
     * These callbacks are handed to each holder when it is created, so assigning new ones after
     * holders exist leaves those holders with the old ones.
     */
    var onPrevMonthClick : (DayItem) -> Unit = {}
    var onNextMonthClick : (DayItem) -> Unit = {}
    var onSleepReportClick : (DayItem) -> Unit = {}
    var onNormalClick: (DayItem) -> Unit = {}

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        val layout = FrameLayout(parent.context)
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val recyclerView = RecyclerView(parent.context)
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        layout.addView(
            recyclerView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        return MonthViewHolder(
            layout,
            recyclerView,
            onPrevMonthClick,
            onNextMonthClick,
            onSleepReportClick,
            onNormalClick
        )
    }

    /**
     * Inclusive month count: a January 2020 start and a current date in March 2021 give 14 + 1 =
     * 15 pages.
     */
    override fun getItemCount(): Int {
        val endDate =
            Date(Math.max(endMillis, System.currentTimeMillis()))
        val startDate = Date(startMillis)
        return CalendarViewUtils.getMonthsBetween(
            startDate,
            endDate
        ) + 1
    }

    override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
        // Position 0 is the start month; dates and selectedMillis are read again at each bind.
        val month = CalendarViewUtils.getMonthStartDate(Date(startMillis),position)
        holder.bind(month,dates,selectedMillis)
    }
}
