/*
 * Shows a month-by-month calendar in a ViewPager2. Each page position is the number of months
 * since CalendarViewUtils.startMillis. A MonthAdapter draws the pages and holds the selected day,
 * the sleep dates, the end millis and the click callbacks. Each public setter writes into the
 * adapter and calls notifyDataSetChanged. scrollToMonth turns a millisecond time into a page
 * index. The header text is updated whenever a page is selected.
 */
package com.dortemex.squirrelsleep.base.view.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import com.dortemex.squirrelsleep.base.databinding.ViewCalendarBinding
import com.dortemex.squirrelsleep.core.ext.TimeUtils
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import java.util.Date

class CalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The binding is inflated without attaching so that init can add it with explicit MATCH_PARENT
     * width and WRAP_CONTENT height.
     */
    private val binding = ViewCalendarBinding.inflate(LayoutInflater.from(context), this, false)
    private val rootLayout = binding.root
    private val adapter = MonthAdapter()

    init {
        binding.apply {
            vpContainer.apply {
                // Two pages on each side of the current month stay built, so swiping to a
                // neighbour month doesn't rebuild it.
                offscreenPageLimit = 2
                registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        // A page position is a month count from
                        // CalendarViewUtils.startMillis. The header shows that month as
                        // "yyyy-MM".
                        tvDate.text = TimeUtils.format(
                            CalendarViewUtils.getMonthStartDate(
                                Date(CalendarViewUtils.startMillis), position
                            ),
                            "yyyy-MM"
                        )
                    }
                })
                adapter = this@CalendarView.adapter
            }
            // Tapping a spill-over day from the previous or next month moves the pager to that
            // day's month; DayItem.value is a millisecond time, as scrollToMonth expects.
            setOnPrevMonthClick {
                scrollToMonth(it.value)
            }
            setOnNextMonthClick {
                scrollToMonth(it.value)
            }
            setOnSleepReportClick {

            }
        }
        addView(
            binding.root,
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // With no argument the current time is used, so the calendar opens on today's month.
        scrollToMonth()
    }

    private fun setOnPrevMonthClick(lis: (DayItem) -> Unit = {}) {
        adapter.onPrevMonthClick = lis
        adapter.notifyDataSetChanged()
    }

    private fun setOnNextMonthClick(lis: (DayItem) -> Unit = {}) {
        adapter.onNextMonthClick = lis
        adapter.notifyDataSetChanged()
    }

    fun setOnCloseClickListener(lis: () -> Unit) {
        binding.ivClose.setDelayClickListener {
            lis()
        }
    }

    fun setOnNormalClick(lis: (DayItem) -> Unit = {}) {
        adapter.onNormalClick = lis
        adapter.notifyDataSetChanged()
    }

    fun setOnSleepReportClick(lis: (DayItem) -> Unit = {}) {
        // The caller's listener is wrapped: the tapped day becomes the selection before the caller
        // runs, and the redraw afterwards moves the highlight.
        adapter.onSleepReportClick = {
            adapter.selectedMillis = it.value
            lis(it)
            adapter.notifyDataSetChanged()
        }
        adapter.notifyDataSetChanged()
    }

    fun selectDate(l: Long) {
        adapter.selectedMillis = l
        adapter.notifyDataSetChanged()
    }

    fun setSleepDates(list: List<Long>) {
        val maxDate = list.maxOrNull()
        // endMillis is the latest sleep date, or 0 when the list is empty. Example: for [t1, t3,
        // t2] it is t3 and the pager scrolls to t3's month; an empty list clears the dates and
        // leaves the page where it is.
        adapter.endMillis = maxDate ?: 0L
        adapter.dates.clear()
        adapter.dates.addAll(list)
        adapter.notifyDataSetChanged()
        maxDate?.let {
            scrollToMonth(it)
        }
    }

    fun scrollToMonth(l: Long? = null, isAnimate: Boolean = true) {
        // A null l means the current time. The month difference is the page index, and isAnimate
        // chooses a smooth or instant jump.
        binding.vpContainer.setCurrentItem(
            CalendarViewUtils.getMonthsBetween(
                Date(CalendarViewUtils.startMillis), l?.let { Date(it) } ?: Date()
            ),
            isAnimate
        )
    }
}
