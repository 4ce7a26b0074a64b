/*
 * Abstract base for report cards in a multi-type list that puts a membership-gated mask over each
 * card. onBind keeps the view and holder, then binds the mask views in the card layout. The mask
 * group shows only when hasVip is false, and onBind also sets the title and content text and
 * routes taps on the mask to onMaskClick. applyPayloads later reads HAS_VIP and ONCE_HAD_VIP from
 * a Bundle payload and reapplies the same visibility, text and click to the view kept by onBind,
 * so it can reach a view only after onBind has run.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.os.Bundle
import android.view.View
import com.dortemex.squirrelsleep.core.ext.getStringRes
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DailyItemMaskBinding

abstract class DailyReportBaseItem(
    val maskTitle: String = ""
) : MultiTypeItem() {
    /**
     * When false the mask group is visible; the adapter sets it before binding, and applyPayloads
     * overwrites it.
     */
    var hasVip = false

    var onceHadVip = false
//    这部分是会员限制
    var onMaskClick:()->Unit = {}
    // The view this item was last bound to, where applyPayloads updates the mask.
    protected var boundView: View? = null
    // The holder this item was last bound with, for cards that look up their views later.
    protected var holder: BaseViewHolder<*>? = null
    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        boundView = itemView
        this.holder = holder
        // Any exception from binding the mask views is swallowed here, so a layout without those
        // views still binds and shows no mask.
        runCatching {
            with(DailyItemMaskBinding.bind(itemView)) {
                gMask.visibility = if (!hasVip) View.VISIBLE else View.GONE
                tvMaskTitle.text = maskTitle
                tvMaskContent.text = if(onceHadVip) getStringRes(R.string.daily_report_mask_content) else getStringRes(R.string.daily_report_mask_content)
                vMask.setDelayClickListener {
                    onMaskClick.invoke()
                }
            }
        }
    }
    open fun applyPayloads(payloads: List<Any?>) {
        if(payloads.isNotEmpty()) {
            // Only the first payload is read, and only if it is a Bundle; any other payload leaves
            // both flags and the view unchanged.
            val lastPayload = payloads.first()
            if(lastPayload is Bundle) {
                try {
                    // Keys missing from the Bundle default to false, which makes the mask visible.
                    hasVip = lastPayload.getBoolean("HAS_VIP", false)
                    onceHadVip = lastPayload.getBoolean("ONCE_HAD_VIP", false)
                    // boundView is set only in onBind; if it is still null, the exception is
                    // caught below and the whole update is skipped.
                    with(DailyItemMaskBinding.bind(boundView!!)) {
                        gMask.visibility = if (!hasVip) View.VISIBLE else View.GONE
                        tvMaskContent.text = if(onceHadVip) getStringRes(R.string.daily_report_mask_content) else getStringRes(
                            R.string.daily_report_mask_content
                        )
                        vMask.setDelayClickListener {
                            onMaskClick.invoke()
                        }
                    }
                } catch (_: Throwable) {

                }
            }
        }
    }
}
