/*
 * Calendar date arithmetic: Dates and millis become Calendars, which are then snapped to the first
 * or last day of a month at midnight. MonthAdapter sizes its pages with startMillis and
 * getMonthsBetween, and finds each page's month with getMonthStartDate. getDayOfMonthDate and
 * getTodayIndex share zero-based day indexes.
 */
package com.dortemex.squirrelsleep.base.view.calendar

import com.dortemex.squirrelsleep.core.ext.TimeUtils
import com.dortemex.squirrelsleep.core.ext.calendarFromMillis
import java.util.Calendar
import java.util.Date

internal object CalendarViewUtils {

    /**
     * Earliest month shown; if parsing yields null this falls back to 0L, the epoch.
     */
    val startMillis: Long = TimeUtils.parse("2020-01-01","yyyy-MM-dd")?.time ?: 0L

    fun toCalendar(date: Date): Calendar {
        return calendarFromMillis(date.time)
    }

    fun toCalendarFromMillis(millis: Long): Calendar {
        return calendarFromMillis(millis)
    }

    /**
     * day is zero-based: day 0 gives the 1st of month's month at 00:00:00.000, and day 14 gives
     * the 15th.
     */
    fun getDayOfMonthDate(month: Date, day: Int): Date {
        val calendar = toCalendar(month)
        calendar.set(Calendar.DAY_OF_MONTH, day + 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        return calendar.time
    }

    /**
     * Shifts by monthOffset before snapping to the 1st, so 2020-01-15 with offset 13 gives
     * 2021-02-01 00:00, returned as millis.
     */
    fun getMonthStartDate(sDate: Date, monthOffset: Int): Long {
        val calendar = toCalendar(sDate)
        calendar.add(Calendar.MONTH, monthOffset)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /**
     * Goes back 11 months, so together with the given month the span covers 12 months: 2021-06-10
     * gives 2020-07-01.
     */
    fun getYearStartDate(date: Date): Date {
        val calendar = toCalendar(date)
        calendar.add(Calendar.MONTH, -11)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        return calendar.time
    }

    fun getFirstWeekday(date: Date): Int {
        val calendar = toCalendar(date)
        calendar.set(Calendar.DAY_OF_MONTH, 1)

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the result is 0 for Sunday through
        // 6 for Saturday.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1
    }

    /**
     * Returns midnight at the start of the last day, not its end: any February 2021 date gives
     * 2021-02-28 00:00.
     */
    fun getMonthEndDate(date: Date): Date {
        val calendar = toCalendar(date)
        calendar.set(Calendar.DAY_OF_MONTH, getMaxDayOfMonth(date))
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        return calendar.time
    }

    fun getMaxDayOfMonth(date: Date): Int {
        return toCalendar(date).getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /**
     * Returns -1 unless date falls in the current year and month; otherwise returns today's
     * zero-based day, which is 0 on the 1st.
     */
    fun getTodayIndex(date: Date): Int {
        val today = toCalendar(Date())
        val month = toCalendar(date)

        if (isFieldDifferent(today, month, Calendar.YEAR)) {
            return -1
        } else if (isFieldDifferent(today, month, Calendar.MONTH)) {
            return -1
        }

        return today.get(Calendar.DAY_OF_MONTH) - 1
    }

    // A field that cannot be read counts as different.
    fun isFieldDifferent(calendarA: Calendar, calendarB: Calendar, field: Int): Boolean {
        return try {
            calendarA.get(field) != calendarB.get(field)
        } catch (e: Throwable) {
            true
        }
    }

    fun minDate(sDate: Date, eDate: Date): Date {
        return if (sDate.time > eDate.time) eDate else sDate
    }

    fun maxDate(sDate: Date, eDate: Date): Date {
        return if (sDate.time > eDate.time) sDate else eDate
    }

    /**
     * Counts calendar month steps, ignoring days and argument order: 2020-11-30 and 2021-02-01
     * give 12 + (1 - 10) = 3.
     */
    fun getMonthsBetween(sDate: Date, eDate: Date): Int {
        val minDate = toCalendar(minDate(sDate, eDate))
        val maxDate = toCalendar(maxDate(sDate, eDate))

        return (maxDate.get(Calendar.YEAR) - minDate.get(Calendar.YEAR)) * 12 +
                (maxDate.get(Calendar.MONTH) - minDate.get(Calendar.MONTH))
    }
}
