/*
 * Holds one benefit's icon resource and text, and writes them into the item_vip_benefits views on
 * each bind; its type 0 matches the layout ItemVipBenefitsAdapter registers.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.view.View
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.databinding.ItemVipBenefitsBinding

class ItemVipBenefitsItem(val iconId: Int, val content: String) :
    MultiTypeItem() {

    override fun getItemType(): Int = 0

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        // A new binding is made from the recycled view on every bind.
        val bind = ItemVipBenefitsBinding.bind(itemView)
        bind.ivContent.setImageResource(iconId)
        bind.tvContent.setText(content)
    }
}
