/*
 * Report card of view type 6 that feeds snoring-area and block-degree series, each a list of
 * (Long, Int) pairs, into two custom chart views, and covers them with two masks while the
 * inherited hasVip flag is false. onBind draws the charts from the constructor lists and sets up
 * the masks. applyPayloads later refreshes only the mask state from a Bundle, so VIP status can
 * change without redrawing the charts. That payload path needs boundView to be non-null.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.dortemex.squirrelsleep.core.ext.getStringRes
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.ItemSleepAdvanceRespiratoryHealthAnalysisBinding
import com.dortemex.squirrelsleep.home.ui.report.chart.SleepBlockDegreeView
import com.dortemex.squirrelsleep.home.ui.report.chart.SleepSnoringAreaDistributionView

class SleepAdvancedRespiratoryHealthAnalysisItem(
    val snoringAreaDistribution: List<Pair<Long, Int>>,
    val blockDegree: List<Pair<Long, Int>>
) : DailyReportBaseItem() {
    companion object {
        const val viewType = 6
        private val layoutRes = R.layout.item_sleep_advance_respiratory_health_analysis
        fun getLayoutRes() = layoutRes
    }
    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        // The binding comes from itemView while the charts are looked up through holder, so a null
        // holder still sets up the masks but leaves both charts empty.
        val binding = ItemSleepAdvanceRespiratoryHealthAnalysisBinding.bind(itemView)
        //控制蒙层
        arrayOf(binding.gMask1, binding.gMask2).forEach {
            it.isVisible = !hasVip
        }
        arrayOf(binding.tvMaskContent1, binding.tvMaskContent2).forEach {
            it.text = if (onceHadVip) {
                getStringRes(R.string.a)
            } else {
                getStringRes(R.string.a)
            }
        }
        // Mask taps go to the inherited onMaskClick callback; the listeners are set again on every
        // bind and on every payload.
        arrayOf(binding.vMask1, binding.vMask2).forEach {
            it.setDelayClickListener {
                onMaskClick.invoke()
            }
        }
        // The is-check also rejects null, so a missing view, or one of another type, leaves its
        // data unset.
        holder?.getView<View>(R.id.ml).let {
            if (it is SleepSnoringAreaDistributionView) {
                it.setSnoringAreaData(snoringAreaDistribution)
            }
        }
        holder?.getView<View>(R.id.Rb).let {
            if (it is SleepBlockDegreeView) {
                it.setSleepData(blockDegree)
            }
        }
    }

    override fun getItemType() = viewType

    /**
     * Only the first payload is read, and only if it is a Bundle; an empty list or any other type
     * leaves the view as it is.
     */
    override fun applyPayloads(payloads: List<Any?>) {
        if (payloads.isEmpty()) return
        val o = payloads.first()
        val bundle = o as? Bundle ?: return
        // runCatching swallows the exception thrown when boundView is null, so a payload that
        // arrives before any binding is dropped.
        runCatching {
            val binding = ItemSleepAdvanceRespiratoryHealthAnalysisBinding.bind(boundView!!)
            // Missing keys read as false, so a Bundle without them makes both masks visible.
            hasVip = bundle.getBoolean("HAS_VIP", false)
            onceHadVip = bundle.getBoolean("ONCE_HAD_VIP", false)
            //控制蒙层
            arrayOf(binding.gMask1, binding.gMask2).forEach {
                it.isVisible = !hasVip
            }
            arrayOf(binding.tvMaskContent1, binding.tvMaskContent2).forEach {
                it.text = if (onceHadVip) {
                    getStringRes(R.string.a)
                } else {
                    getStringRes(R.string.a)
                }
            }
            arrayOf(binding.vMask1, binding.vMask2).forEach {
                it.setDelayClickListener {
                    onMaskClick.invoke()
                }
            }
        }
    }

}
