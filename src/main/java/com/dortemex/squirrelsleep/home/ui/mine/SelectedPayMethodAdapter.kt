/*
 * Keeps one pay method selected in a single-type list whose rows use view type 0, mapped to the
 * pay method layout. selectCommodity changes the item flags and notifies each changed row with a
 * Bundle payload. onBindViewHolder reads that payload back and applies it to the row's selected
 * state.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.os.Bundle

import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.model.CommodityPrice

class SelectedPayMethodAdapter(list: List<SelectedPayMethodItem>) : MultiTypeAdapter<SelectedPayMethodItem>(list) {

    init {
        addItemType(0, R.layout.item_selected_pay_method)
    }

    /**
     * Rows are matched by commodity id, so a separate CommodityPrice instance with the same id
     * still selects. For example, with A selected and B chosen, A gets a false payload and B a
     * true one, while an unselected C is not notified. A row that already matches is notified
     * again.
     */
    fun selectCommodity(commodity: CommodityPrice) {
        mDataList.forEachIndexed { index, obj ->
            val item = obj as SelectedPayMethodItem
            if (item.commodity.id == commodity.id) {
                item.isSelected = true
                notifyItemChanged(index, Bundle().apply { putBoolean("IS_SELECTED", true) })
            } else {
                if (item.isSelected) {
                    item.isSelected = false
                    notifyItemChanged(index, Bundle().apply { putBoolean("IS_SELECTED", false) })
                }
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<SelectedPayMethodItem>, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        // Partial update: only the selection state carried in the payload is applied
        if (payloads.isNotEmpty()) {
            // Only the first payload is read. A payload that is not a Bundle is ignored, and a
            // missing key reads as false.
            val bundle = payloads.first() as? Bundle
            bundle?.let {
                val isChecked = it.getBoolean("IS_SELECTED", false)
                holder.itemView.isSelected = isChecked
            }
        }
    }
}
