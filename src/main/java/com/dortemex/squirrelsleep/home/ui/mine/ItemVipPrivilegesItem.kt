/*
 * Holds one privilege's icon resource, title and content, and writes them into the
 * item_vip_privileges views each time the row is bound; its type 0 matches the layout
 * ItemVipPrivilegesAdapter registers.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.view.View
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.databinding.ItemVipPrivilegesBinding

class ItemVipPrivilegesItem(
    val iconId: Int,
    val title: String,
    val content: String,
) : MultiTypeItem() {
    override fun getItemType(): Int {
        return 0
    }

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        // A new binding is made from the recycled view on each bind, and all three views are
        // overwritten.
        val bind = ItemVipPrivilegesBinding.bind(itemView)
        bind.ivContent.setImageResource(iconId)
        bind.tvTitle.text = title
        bind.tvContent.text = content
    }
}
