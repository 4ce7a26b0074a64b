/*
 * One trend chart row. Binding sets its title, shows or hides a click-through mask, and configures
 * a SleepTrendsView with label formatters, axis ranges, a header format and the data points.
 * SleepTrendsDescAdapter sets the mask state and callback on the item before binding.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.annotation.SuppressLint
import android.view.View
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DailyItemMaskBinding
import com.dortemex.squirrelsleep.home.ui.report.chart.SleepTrendsView

data class SleepTrendsItemDesc(
    val str: String,
    val xAxisGenerator: (Int) -> String,
    val yAxisGenerator: (Int) -> String,
    val hopeXRangeFormat: Pair<Int, Int>,
    var hopeYRangeFormat: Pair<Int, Int>,
    var titleFormat: String,
    var listData: List<Pair<Int, Int>>,
    val titleAxisGenerator: ((Int) -> String)? = null,
    val maskTitle: String
) : MultiTypeItem() {

    var maskHidden: Boolean = false

    var maskClickListener: (() -> Unit) = {}

    override fun getItemType() = 0

    @SuppressLint("SetTextI18n")
    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        holder?.setText(R.id.tvTitle, str)

        // If the item view lacks the mask views, bind throws and runCatching drops the failure, so
        // the chart below is still configured.
        runCatching {
            DailyItemMaskBinding.bind(itemView).apply {
                gMask.visibility = if (maskHidden) View.GONE else View.VISIBLE
                tvMaskTitle.text = maskTitle
                tvMaskContent.text = "VIP低至0.008元/天，睡眠报告无限看>>"
                // The property is read at click time, so the click calls whatever callback the
                // item holds then.
                vMask.setDelayClickListener { maskClickListener.invoke() }
            }
        }

        val cvTrendsChart = holder?.getView<View>(R.id.cvTrendsChart) as SleepTrendsView
        cvTrendsChart.xLabelFormatter = { xAxisGenerator(it) }
        cvTrendsChart.yLabelFormatter = { yAxisGenerator(it) }
        // The header uses titleAxisGenerator when one is given and falls back to the y-axis
        // formatter otherwise.
        cvTrendsChart.headerValueFormatter = { (titleAxisGenerator ?: yAxisGenerator)(it) }
        cvTrendsChart.xRange = hopeXRangeFormat
        cvTrendsChart.yRange = hopeYRangeFormat
        cvTrendsChart.headerFormat = titleFormat
        cvTrendsChart.setPoints(listData)
    }
}
