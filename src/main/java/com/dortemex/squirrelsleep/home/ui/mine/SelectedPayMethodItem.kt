/*
 * A row model for one pay option that shows an icon and label for the commodity's payType and
 * mirrors isSelected onto the check view. Clicking the row passes the commodity to onSelected. Its
 * default does nothing, so the owner must set it to react. getItemType returns 0, the type
 * SelectedPayMethodAdapter registers.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.view.View

import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.ItemSelectedPayMethodBinding
import com.dortemex.squirrelsleep.home.model.CommodityPrice

data class SelectedPayMethodItem(
    val commodity: CommodityPrice,
    var isSelected: Boolean,
    var onSelected: (CommodityPrice) -> Unit = {},
) : MultiTypeItem() {

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        val binding = ItemSelectedPayMethodBinding.bind(itemView)

        binding.root.setDelayClickListener {
            onSelected.invoke(commodity)
        }

        // A payType other than 1 or 2 leaves the icon and label as the layout or an earlier
        // binding of a reused view left them.
        if (commodity.payType == 1) {
            binding.ivTitle.setImageResource(R.drawable.ic_pay_alipay)
            binding.tvPayMethod.text = "支付宝"
        } else if (commodity.payType == 2) {
            binding.ivTitle.setImageResource(R.drawable.ic_pay_wechat)
            binding.tvPayMethod.text = "微信"
        }

        // This sets the check view, while the adapter's payload path sets the row's root view.
        binding.cbCheck.isSelected = isSelected
    }

    override fun getItemType(): Int {
        return 0
    }
}
