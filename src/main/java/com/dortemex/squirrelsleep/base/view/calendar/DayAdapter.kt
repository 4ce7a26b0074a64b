/*
 * Adapter for one month's day grid, where weekday header cells built from weekMarkTexts are put in
 * front of the items, both at construction and in setItems. View type 1 gets a padded header
 * TextView. Every other type gets a day cell with a tinted drawable background, which DayItem
 * re-tints by status on each bind.
 */
package com.dortemex.squirrelsleep.base.view.calendar

import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.spToPx
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem

class DayAdapter : MultiTypeAdapter<MultiTypeItem>(weekMarkTexts().map { WeekMarkItem(it) }) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<MultiTypeItem> {
        return when (viewType) {
            1 -> {
                BaseViewHolder<MultiTypeItem>(TextView(parent.context).apply {
                    layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    minWidth  = 36.dp
                    gravity   = Gravity.CENTER
                    setPadding(0, 8.dp, 0, 7.dp)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 17f.spToPx)
                    setBackgroundColor(ColorScheme.headerBackgroundColor)
                    setTextColor(ColorScheme.headerTextColor)
                })
            }
            else -> {
                BaseViewHolder<MultiTypeItem>(TextView(parent.context).apply {
                    layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    minWidth  = 36.dp
                    minHeight = 36.dp
                    gravity   = Gravity.CENTER
                    setBackgroundResource(R.drawable.P0)
                    // This tint is only the starting value; DayItem replaces it with a status
                    // color every time the cell is bound.
                    backgroundTintList =
                        ColorStateList.valueOf(ColorScheme.dayBackgroundColor)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f.spToPx)
                })
            }
        }
    }

    // A null list stays null, so super receives null and no header is added. Otherwise the header
    // goes in front of a copy, and the caller's list is left unchanged.
    override fun setItems(list: List<MultiTypeItem>?) {
        val mutableList = list?.toMutableList()
        mutableList?.addAll(
            0,
            weekMarkTexts().map { WeekMarkItem(it) }
        )
        super.setItems(mutableList)
    }

    // The first seven items are the weekday header.
    override fun getItemViewType(position: Int): Int {
        return when {
            // Positions 0 to 6 get the header type no matter which items sit there; later
            // positions take their type from super.
            position < 7 -> 1
            else -> super.getItemViewType(position)
        }
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }
}
