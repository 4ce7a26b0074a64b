/*
 * Row model for the common sheet list: it binds a title and an optional message into the row
 * views, hides the message view when the message is null, and runs the supplied callback when the
 * whole row is clicked through setDelayClickListener.
 */
package com.dortemex.squirrelsleep.base.adapter

import android.view.View
import androidx.core.view.isVisible
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem

data class CommonSheetItem(
    val title: String,
    val message: String? = null,
    val onClickListener: () -> Unit
) : MultiTypeItem() {

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, view: View) {
        super.onBind(holder, view)
        holder?.setText(R.id.B7, title)
        holder?.setText(R.id.z7, message ?: "")
        holder?.getView<View>(R.id.z7)?.isVisible = message != null

        view?.setDelayClickListener {
            onClickListener.invoke()
        }
    }

    /**
     * Type 0 matches the one layout that CommonSheetAdapter registers.
     */
    override fun getItemType(): Int {
        return 0
    }
}
