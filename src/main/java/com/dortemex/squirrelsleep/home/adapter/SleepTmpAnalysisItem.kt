package com.dortemex.squirrelsleep.home.adapter

import android.view.View
import com.dortemex.squirrelsleep.base.view.ProgressGradientViewRing
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R

/**
 * A daily report card that shows sleep efficiency as a percentage, the score and the age, along
 * with the analysis text, under a fixed title passed to DailyReportBaseItem. Taps on three views
 * go to the matching callbacks. Every holder access is null-safe, so with a null holder only the
 * base binding runs.
 */
class SleepTmpAnalysisItem(
    //睡眠效率
    val sleepEfficiency: Int,
    //睡眠得分
    val sleepScope:Int,
    //睡眠年龄
    val sleepAge:String,
    //分析String
    val analysisString: String,
    val efficiencyClick:()->Unit,
    val scopeClick:()->Unit,
    val ageClick:()->Unit
) : DailyReportBaseItem("你的深睡（黄金睡眠）有多少？") {
    companion object {
        /**
         * Returned by getItemType, so it must differ from the other item types in the same
         * adapter, such as the 0 used by the favorite row.
         */
        const val VIEW_TYPE = 10
        val LAYOUT_ID = R.layout.z2
    }

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        holder?.setText(R.id.Ge, analysisString)
        holder?.setText(R.id.Bi, "${sleepEfficiency}%")
        holder?.setText(R.id.Qi, "${sleepScope}")
        holder?.setText(R.id.yi, sleepAge)
        // The safe cast leaves progress null if the view is not a ProgressGradientViewRing, and
        // the ring is then left unchanged.
        val progress = holder?.getView<View>(R.id.Za) as? ProgressGradientViewRing
        // The ring shows the score, not the efficiency.
        progress?.progress = sleepScope
        holder?.getView<View>(R.id.c7)?.setDelayClickListener {
            efficiencyClick()
        }
        holder?.getView<View>(R.id.d7)?.setDelayClickListener {
            scopeClick()
        }
        holder?.getView<View>(R.id.b7)?.setDelayClickListener {
            ageClick()
        }
    }

    override fun getItemType(): Int {
        return VIEW_TYPE
    }
}
