/*
 * Date helpers over java.util.Calendar in the device time zone: each builds a fresh calendar from
 * a millisecond time, then reads or resets its fields. toIndex alone divides raw epoch
 * milliseconds, so its day starts at UTC midnight rather than local midnight.
 */
package com.dortemex.squirrelsleep.core.ext

import java.util.Calendar

private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

/**
 * Indexed by dayOfWeek, so Sunday comes first, matching Calendar's numbering minus one.
 */
private val weekDayLabels = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

/**
 * A calendar at the current time, in the device's time zone.
 */
fun newCalendar(): Calendar = Calendar.getInstance()

fun calendarFromMillis(millis: Long): Calendar = newCalendar().apply { timeInMillis = millis }

/**
 * Day of the week of this time: 0 for Sunday up to 6 for Saturday.
 */
val Long.dayOfWeek: Int
    get() = calendarFromMillis(this).get(Calendar.DAY_OF_WEEK) - 1

/**
 * Midnight at the start of this time's day.
 */
val Long.dayStartMillis: Long
    get() = calendarFromMillis(this).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

/**
 * Compares the two midnights, so 23:59 and 00:01 the next day count as different days though they
 * are two minutes apart.
 */
fun Long.isSameDay(other: Long): Boolean = dayStartMillis == other.dayStartMillis

/**
 * The weekday of this time as the app writes it: 周日, 周一 … 周六.
 */
fun Long.toWeekDay(): String = weekDayLabels[dayOfWeek]

/**
 * Whole days since the epoch: the index that index * 24 h turns back into that day's time.
 */
fun Long.toIndex(): Int = (this / DAY_MILLIS).toInt()

/**
 * Month of the year of this time, 1 for January.
 */
fun getMonth(millis: Long): Int = calendarFromMillis(millis).get(Calendar.MONTH) + 1

/**
 * Day of the month of this time, from 1.
 */
fun getDay(millis: Long): Int = calendarFromMillis(millis).get(Calendar.DAY_OF_MONTH)
