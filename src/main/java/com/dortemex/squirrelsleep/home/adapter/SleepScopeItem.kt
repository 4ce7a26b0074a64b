/*
 * Presents one daily-report row with sleep efficiency, score and age: onBind writes the three
 * values as text, sets a gradient ring's progress to the score, and routes taps on three views to
 * the constructor callbacks.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.view.View
import com.dortemex.squirrelsleep.base.view.ProgressGradientViewRing
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R

class SleepScopeItem(
    val sleepEfficiency: Int,
    val sleepScope: Int,
    val sleepAge: String, val efficiencyClick: () -> Unit,
    val scopeClick: () -> Unit,
    val ageClick: () -> Unit
) :
    DailyReportBaseItem() {
    override fun getItemType(): Int = ITEM_TYPE

    companion object {

        const val ITEM_TYPE = 0

        val layoutRes =
            R.layout.v2
    }


    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {


        super.onBind(holder, itemView)

        // Efficiency gets a literal percent sign appended, so 85 renders as "85%"; score and age
        // are shown as given.
        holder?.setText(R.id.Bi, "${sleepEfficiency}${"%"}")
        holder?.setText(R.id.Qi, "${sleepScope}")
        holder?.setText(R.id.yi, "${sleepAge}")

        (holder?.getView<View>(R.id.Za) as? ProgressGradientViewRing)?.progress =
            sleepScope

        // Every lookup is null-safe, so a null holder or absent view just skips that binding step.
        holder?.getView<View>(R.id.c7)
            ?.setDelayClickListener { efficiencyClick.invoke() }
        holder?.getView<View>(R.id.d7)
            ?.setDelayClickListener { scopeClick.invoke() }
        holder?.getView<View>(R.id.b7)
            ?.setDelayClickListener { ageClick.invoke() }


    }

}
