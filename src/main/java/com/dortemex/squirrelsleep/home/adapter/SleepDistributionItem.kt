/*
 * Feeds a sleep-state timeline to a chart in a daily-report list row, turning each pair's Int into
 * a SleepState constant by its index.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.view.View
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.ui.report.chart.SleepDistributionView

class SleepDistributionItem(
    val sleepStateList: List<Pair<Long, Int>>
) : DailyReportBaseItem() {
    companion object {
        const val VIEW_TYPE = 1
        @JvmStatic
        val layoutId = R.layout.q2
    }

    override fun getItemType(): Int {
        return VIEW_TYPE
    }

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)

        // If the holder is null, or the view is not a SleepDistributionView, nothing is assigned.
        val chart = holder?.getView<View>(R.id.wc)
        (chart as? SleepDistributionView)?.sleepSegments = sleepStateList
            .map {
                // values() is already in ordinal order, so the sort keeps that order; an index
                // outside 0 until the number of states throws, and (t, 0) maps to the first
                // constant.
                it.first to SleepDistributionView.SleepState.values().sortedBy { state -> state.ordinal }[it.second]
            }
    }
}
