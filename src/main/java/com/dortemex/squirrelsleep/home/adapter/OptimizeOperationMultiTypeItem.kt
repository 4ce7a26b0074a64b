/*
 * Holds the data for one optimization row in a multi-type list and binds it to the row view: an
 * icon on a solid tinted background, a title, a description, and a button that calls
 * goOptimizeListener. The button label is picked from one of two string resources by
 * isAlreadyOptimize, which is mutable, so a new label only shows after the row is bound again.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.content.res.ColorStateList
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.ItemHomeOptimizeOperationBinding

data class OptimizeOperationMultiTypeItem(
    @DrawableRes val drawableRes: Int,
    @ColorInt val backgroundTint: Int,
    val operationTitle: String,
    val operationDesc: String,
    var isAlreadyOptimize: Boolean = false,
    val goOptimizeListener: () -> Unit = {}
) : MultiTypeItem() {

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        itemView?.let {
            ItemHomeOptimizeOperationBinding.bind(itemView).apply {
                ivOperation.setImageResource(drawableRes)
                ivOperation.backgroundTintList = ColorStateList.valueOf(backgroundTint)
                tvOperationTitle.text = operationTitle
                tvOperationDesc.text = operationDesc
                btnGoOptimize.text = if (isAlreadyOptimize) {
                    itemView.context.getString(R.string.i0)
                } else {
                    itemView.context.getString(R.string.o3)
                }
                // The handler is attached on every bind, so a recycled button is wired to the
                // callback of the item now bound to it.
                btnGoOptimize.setDelayClickListener {
                    goOptimizeListener.invoke()
                }
            }
        }
    }

    // An adapter has to map type key 0 to this row's layout through addItemType.
    override fun getItemType(): Int = 0
}
