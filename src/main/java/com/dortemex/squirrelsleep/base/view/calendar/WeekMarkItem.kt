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
    override fun getViewType(): Int {
        return 1
    }

    /**
     * Views that are not a TextView are left unchanged.
     */
    override fun <T : MultiTypeItem?> bindView(holder: BaseViewHolder<T>?, view: View?) {
        super.bindView(holder, view)
        (view as? TextView)?.text = value
    }
}
