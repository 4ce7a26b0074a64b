/*
 * Renders one commodity card from commodityInfoDto. It shows a title, a struck-through original
 * price, a current price with a smaller currency sign, an optional bottom tip and an optional
 * header image. Each text view is hidden when its field is empty. A click hands the commodity to
 * onSelected. The selected field sets the card's selected state here, and ItemVipPackageAdapter
 * later flips it through payloads.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.annotation.SuppressLint
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.databinding.ItemCommodityBinding
import com.dortemex.squirrelsleep.home.model.Commodity

class ItemVipPackageItem(
    val commodity: Commodity,
    var selected: Boolean = false,
    var onSelected: (Commodity) -> Unit = {},
) : MultiTypeItem() {

    override fun getItemType(): Int {
        return 0
    }

    @SuppressLint("SetTextI18n")
    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        val bind = ItemCommodityBinding.bind(itemView)
        // The listener is replaced on every bind, so it always reports this item's commodity.
        bind.root.setDelayClickListener { onSelected.invoke(commodity) }

        val commodityInfoDto = commodity.commodityInfoDto

        // This repeats the state that ItemVipPackageAdapter's payload path sets, so a full rebind
        // keeps the highlight.
        bind.root.isSelected = selected
        // 套餐名称
        bind.tvTitle.text = commodityInfoDto.showName
        bind.tvTitle.visibility =
            if (commodityInfoDto.showName.isNotEmpty()) View.VISIBLE else View.GONE
        // 原始价格
        bind.tvOriginMoney.text = "原价" + commodityInfoDto.showOriginalPrice
        // Visibility checks the raw price, so an empty price hides the view even though the prefix
        // alone would be non-empty.
        bind.tvOriginMoney.visibility =
            if (commodityInfoDto.showOriginalPrice.isNotEmpty()) View.VISIBLE else View.GONE
        // OR-ing keeps the view's other paint flags, and binding again leaves the strike-through
        // unchanged.
        bind.tvOriginMoney.paintFlags =
            bind.tvOriginMoney.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        // 现在价格
        bind.tvMoney.text = SpannableStringBuilder()
            .append("¥", AbsoluteSizeSpan(12.dp), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            .append(commodityInfoDto.showCurrentPrice)
        // The 12.dp size span covers only the "¥"; its INCLUSIVE_EXCLUSIVE flags keep the price
        // appended after it at the view's own size.
        bind.tvMoney.visibility =
            if (commodityInfoDto.showCurrentPrice.isNotEmpty()) View.VISIBLE else View.GONE
        // The bottom icon and text are shown or hidden together, following the tip text.
        if (commodityInfoDto.showBottomTip.isEmpty()) {
            bind.ivBottom.visibility = View.GONE
            bind.tvBottom.visibility = View.GONE
        } else {
            bind.ivBottom.visibility = View.VISIBLE
            bind.tvBottom.visibility = View.VISIBLE
            bind.tvBottom.text = commodityInfoDto.showBottomTip
        }
        // 顶部浮层提示
        if (commodityInfoDto.showHeaderTipUrl.isNotEmpty()) {
            // The header image is loaded from the URL into vBgTop; the request is started from the
            // root view.
            bind.vBgTop.visibility = View.VISIBLE
            bind.root.loadViewImage(commodityInfoDto.showHeaderTipUrl)
                .into(bind.vBgTop)
        } else {
            // Hiding the view also covers a recycled card whose earlier commodity had a header
            // image.
            bind.vBgTop.visibility = View.GONE
        }
    }
}
