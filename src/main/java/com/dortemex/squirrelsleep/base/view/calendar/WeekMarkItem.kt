package com.dortemex.squirrelsleep.base.view.calendar

import android.view.View
import android.widget.TextView
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem

class WeekMarkItem(
    var value: String
) : MultiTypeItem() {

    /**
     * View type 1 marks this as a weekday header cell.
     */
    override fun getItemType(): Int {
        return 1
    }

    /**
     * Views that are not a TextView are left unchanged.
     */
    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, view: View) {
        super.onBind(holder, view)
        (view as? TextView)?.text = value
    }
}

/**
 * The weekday header of a month grid, Sunday first, as the grid's columns run.
 */
fun weekMarkTexts(): List<String> = listOf("日", "一", "二", "三", "四", "五", "六")
