/*
 * Feedback image row of view type 0 that keeps the picked bitmap together with its ossId and,
 * after the base bind, shows that bitmap in C6.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.graphics.Bitmap
import android.view.View
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R

class FeedbackImageItem(val bitmap: Bitmap, val ossId: String) : MultiTypeItem() {
    override fun getItemType(): Int = 0

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, view: View) {
        super.onBind(holder, view)
        holder?.setImageBitmap(R.id.C6, bitmap)
    }
}
