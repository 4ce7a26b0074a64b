/*
 * Holds picked feedback images in front of a single add-image entry that exists from construction.
 * Type 0 rows get a remove click on z6, and the other rows call onAddImageClick. addImage puts new
 * images first, and getOssIds returns their ossIds in list order.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.graphics.Bitmap
import android.view.View
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R

class FeedbackImagesAdapter(val onAddImageClick: () -> Unit) :
    MultiTypeAdapter<MultiTypeItem>(listOf(FeedbackAddImageItem())) {

    init {
        addItemType(0, R.layout.X1)
        addItemType(1, R.layout.W1)
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder<MultiTypeItem>,
        position: Int,
    ) {
        super.onBindViewHolder(holder, position)
        if (getItemViewType(position) == 0) {
            holder.getView<View>(R.id.z6)?.setDelayClickListener {
                // bindingAdapterPosition is read when the click happens, so it stays correct after
                // earlier rows are inserted or removed.
                removeImage(holder.bindingAdapterPosition)
            }
        } else {
            holder.itemView.setDelayClickListener { onAddImageClick() }
        }
    }

    fun addImage(bitmap: Bitmap, ossId: String) {
        // 新图片放在最前面
        mDataList = mDataList.reversed().toMutableList().apply {
            add(FeedbackImageItem(bitmap, ossId))
        }.reversed().toMutableList()
        notifyItemInserted(0)
    }

    fun removeImage(position: Int) {
        mDataList.removeAt(position)
        notifyItemRemoved(position)
    }

    fun getOssIds(): List<String> = mDataList.filterIsInstance<FeedbackImageItem>().map { it.ossId }
}
