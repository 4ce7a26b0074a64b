/*
 * Lists purchasable commodities as ItemVipPackageItem rows and keeps one of them marked selected.
 * Instead of rebinding whole rows, it sends a Bundle payload that only toggles the row view's
 * selected state.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.os.Bundle
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.model.Commodity

class ItemVipPackageAdapter() : MultiTypeAdapter<ItemVipPackageItem>(emptyList()) {

    init {
        addItemType(0, R.layout.item_commodity)
    }

    fun selectCommodity(commodity: Commodity) {
        // Rows are matched by commodityId. A matching row is marked selected; an earlier selected
        // row is cleared; other rows are left untouched and not notified. If no id matches, every
        // selected row is cleared, and duplicate ids all end up selected.
        mDataList.forEachIndexed { index, item ->
            if (item.commodity.commodityId == commodity.commodityId) {
                item.selected = true
                val payload = Bundle().apply {
                    putBoolean("IS_SELECTED", true)
                }
                notifyItemChanged(index, payload)
            } else if (item.selected) {
                item.selected = false
                val payload = Bundle().apply {
                    putBoolean("IS_SELECTED", false)
                }
                notifyItemChanged(index, payload)
            }
        }
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder<ItemVipPackageItem>,
        i: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, i, payloads)
        // Only the first payload is read, and a non-Bundle payload changes nothing here.
        if (payloads.isNotEmpty()) {
            val first = payloads.first()
            if (first is Bundle) {
                val selected = first.getBoolean("IS_SELECTED", false)
                holder.itemView.isSelected = selected
            }
        }
    }
}
