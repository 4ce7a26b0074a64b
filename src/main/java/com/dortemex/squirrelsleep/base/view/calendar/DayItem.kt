/*
 * One day cell. Binding writes valueInMonth as the text, picks the background tint and text color
 * from ColorScheme by status, and attaches a click handler that passes this item to
 * onClickListener. Its item type 0 falls into DayAdapter's day-cell branch.
 */
package com.dortemex.squirrelsleep.base.view.calendar

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem

class DayItem(
    var status: Int = 0,
    var value: Long = 0,
    var valueInMonth: Int = 0,
    var onClickListener: (DayItem) -> Unit = {}
) : MultiTypeItem() {
    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        (itemView as? TextView)?.apply {
            text = "$valueInMonth"
            // Status 0 is the plain day, 1 selected, 2 sleep report and 3 normal. Any other value
            // sets no colors, so a recycled view keeps those of the item it showed before.
            when (status) {
                0 -> {
                    backgroundTintList =
                        ColorStateList.valueOf(ColorScheme.dayBackgroundColor)
                    setTextColor(ColorScheme.dayTextColor)
                }
                1 -> {
                    backgroundTintList =
                        ColorStateList.valueOf(ColorScheme.selectedBackgroundColor)
                    setTextColor(ColorScheme.selectedTextColor)
                }
                2 -> {
                    backgroundTintList =
                        ColorStateList.valueOf(ColorScheme.sleepReportBackgroundColor)
                    setTextColor(ColorScheme.sleepReportTextColor)
                }
                3 -> {
                    backgroundTintList =
                        ColorStateList.valueOf(ColorScheme.normalBackgroundColor)
                    setTextColor(ColorScheme.normalTextColor)
                }
            }

            // Set again on every bind so that a recycled view reports the item it now shows.
            this.setDelayClickListener {
                onClickListener(this@DayItem)
            }
        }
    }

    override fun getItemType(): Int = 0
}
