/*
 * Shows a snore-decibel chart row: onBind sets the header text, passes the Long/Int? pairs to a
 * SleepSnoreView, and hides the row when there is no data.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.view.View
import androidx.core.view.isVisible
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.ui.report.chart.SleepSnoreView

/**
 * maskTitle goes straight to the base item's constructor.
 */
open class SleepSnoreItem(val snoreData:List<Pair<Long,Int?>>?, maskTitle: String = "你整晚的鼾声分布情况如何？"

):
    DailyReportBaseItem(maskTitle) {
    override fun getItemType(): Int =
        ITEM_TYPE
    companion object {
        const val ITEM_TYPE = 4

        val layoutRes =
            R.layout.w2
    }


    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        holder?.setText(R.id.Kj, "整晚鼾声分贝")

        snoreData?.let { snoreData ->
            (holder?.getView<View>(R.id.Vc) as? SleepSnoreView)?.setSleepData(snoreData)
        }
        // A null or empty list hides the row, so an empty list still reaches setSleepData but is
        // never shown.
        holder?.itemView?.isVisible = !snoreData.isNullOrEmpty()
    }
}
