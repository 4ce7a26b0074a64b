/*
 * Binds a row that shows an operation's icon and label, and runs onClickListener when the whole
 * row is tapped.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.view.View
import androidx.annotation.DrawableRes
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.databinding.ItemHomeLoginOperationBinding

data class OperationMultiTypeItem(
    @DrawableRes val drawableRes: Int,
    val operationString: String,
    val onClickListener: () -> Unit = {},
) : MultiTypeItem() {

    override fun getItemType(): Int {
        return 0
    }

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, item: View) {
        super.onBind(holder, item)
        item?.apply {
            // The binding is made from the bound view on each call, so that view must contain
            // tvOperation and ivOperation.
            ItemHomeLoginOperationBinding.bind(this).apply {
                tvOperation.text = operationString
                ivOperation.setImageResource(drawableRes)

                // root is the item view itself, so a tap anywhere on the row triggers the
                // callback.
                root.setDelayClickListener {
                    onClickListener()
                }
            }
        }
    }
}
