package com.dortemex.squirrelsleep.home.ui.mine

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.dortemex.squirrelsleep.base.view.picker.SimplePickerView
import java.util.Calendar

/**
 * Birthday picker of DialogDataSelectorFragment: year, month and day wheels, read and set as
 * "yyyy-MM-dd". Years run from 1920 to this year; the day wheel follows the month's length.
 */
class DatePickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val years = (1920..Calendar.getInstance().get(Calendar.YEAR)).toList()
    private val yearPicker = SimplePickerView(context)
    private val monthPicker = SimplePickerView(context)
    private val dayPicker = SimplePickerView(context)

    private var year = 2000
    private var month = 1
    private var day = 1

    init {
        orientation = HORIZONTAL
        listOf(yearPicker, monthPicker, dayPicker).forEach {
            addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        show()
    }

    /**
     * Text that is not "yyyy-MM-dd" leaves the wheels where they are.
     */
    fun setSelectedDate(date: String) {
        val parts = date.trim().split("-").mapNotNull { it.toIntOrNull() }
        if (parts.size != 3) return
        year = parts[0].coerceIn(years.first(), years.last())
        month = parts[1].coerceIn(1, 12)
        day = parts[2]
        show()
    }

    fun getSelectedDate(): String = String.format("%04d-%02d-%02d", year, month, day)

    private fun daysInMonth(): Int = Calendar.getInstance().run {
        clear()
        set(year, month - 1, 1)
        getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    private fun show() {
        day = day.coerceIn(1, daysInMonth())
        yearPicker.setData(years.map { "${it}年" }, years.indexOf(year)) { year = years[it]; show() }
        monthPicker.setData((1..12).map { "${it}月" }, month - 1) { month = it + 1; show() }
        dayPicker.setData((1..daysInMonth()).map { "${it}日" }, day - 1) { day = it + 1 }
    }
}
