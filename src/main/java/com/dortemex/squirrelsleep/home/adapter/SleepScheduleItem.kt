/*
 * Daily report card that shows how sleep splits between deep, light and awake time. onBind writes
 * the analysis text into the card. When the three durations are not all zero, it also passes them
 * with their colors to a progress ring as ordered segments.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.view.isInvisible
import com.dortemex.squirrelsleep.core.ext.getColorRes
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.ui.report.chart.ProgressRingWithData

/**
 * The fixed title string is passed to the base item's constructor.
 */
class SleepScheduleItem(
    val deepSleepTime: Int,
    val lightSleepTime: Int,
    val awakeSleepTime: Int,
    val analysisString: String,
) : DailyReportBaseItem("你的深睡（黄金睡眠）有多少？") {
    override fun getItemType(): Int = VIEW_TYPE

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        holder?.setText(R.id.tvAnalysis, analysisString)
        holder?.getView<View>(R.id.progressRing)?.let {
            if (it is ProgressRingWithData) {
                // A zero total hides the ring with isInvisible, which keeps its layout space, and
                // leaves its earlier segments unchanged. A view that is not a ProgressRingWithData
                // is skipped entirely.
                if ((deepSleepTime + lightSleepTime + awakeSleepTime) == 0) {
                    it.isInvisible = true
                } else {
                    it.isInvisible = false
                    // Segments run in the order deep, light, awake, and each one pairs a duration
                    // with its color.
                    it.segments = (
                        listOf(
                            deepSleepTime to getColorRes(R.color.sleep_deep),
                            lightSleepTime to getColorRes(R.color.sleep_light),
                            awakeSleepTime to getColorRes(R.color.sleep_awake),
                        )
                    )
                }
            }
        }
    }

    companion object {
        const val VIEW_TYPE = 3

        @LayoutRes
        fun layoutRes(): Int = R.layout.item_sleep_schedule
    }
}
