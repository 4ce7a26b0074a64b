/*
 * Items default to type 0 and an empty onBind, so an adapter with a single layout registers it
 * under 0.
 */
package com.dortemex.squirrelsleep.core.ui.recycler

import android.view.View

/**
 * One row of a MultiTypeAdapter. getItemType() picks the layout the adapter registered with
 * addItemType under that type; onBind fills the inflated row.
 */
abstract class MultiTypeItem {

    open fun getItemType(): Int = 0

    open fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
    }
}
