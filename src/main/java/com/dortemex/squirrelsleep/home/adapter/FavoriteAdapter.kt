/*
 * Shows a mixed list of favorite items where only one row is selected at a time. setItems points
 * each item's callback at onSelectedChanged, which clears every selected row and then selects the
 * one passed in. removeItem drops the first entry matching a value, comparing SoundEffectItem,
 * SoundMusicItem and SoundListItem by their data, and calls onClear once the list is empty.
 */
package com.dortemex.squirrelsleep.home.adapter

import androidx.recyclerview.widget.RecyclerView
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R

class FavoriteAdapter : MultiTypeAdapter<FavoriteItem>(emptyList()) {
    init {
        addItemType(0, R.layout.T1)
        addItemType(1, R.layout.V1)
        addItemType(2, R.layout.U1)
    }

    override fun setItems(list: List<FavoriteItem>?) {
        super.setItems(list)
        list?.forEach {
            // Callbacks are wired only here, so items put into mDataList any other way never
            // report selection changes.
            it?.onChangeSelectedChange = this::onSelectedChanged
        }
    }

    fun removeItem(date: Any, onClear: () -> Unit) {
        // Wrappers match by their data and other items by themselves, so passing the record held
        // by a SoundMusicItem finds that wrapper.
        val index = mDataList.indexOfFirst {
            when (it) {
                is SoundEffectItem -> it.data
                is SoundMusicItem -> it.data
                is SoundListItem -> it.data
                else -> it
            } == date
        }
        if (index == -1) return
        mDataList = mDataList.toMutableList().apply {
            removeAt(index)
        }
        // onClear runs before notifyItemRemoved, so the callback already sees an empty list.
        if (mDataList.isEmpty()) {
            onClear()
        }
        notifyItemRemoved(index)
    }

    fun onSelectedChanged(item: FavoriteItem) {
        // If item is absent, indexOf gives -1 and mDataList[-1] throws after the deselect loop has
        // run, so runCatching ends with no row selected.
        runCatching {
            val targetIndex = mDataList.indexOf(item)
            mDataList.forEachIndexed { index, favoriteItem ->
                if (favoriteItem.isSelected) {
                    favoriteItem.isSelected = false
                    notifyItemChanged(index)
                }
            }
            mDataList[targetIndex].isSelected = true
            notifyItemChanged(targetIndex)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.setPadding(14.dp, 7.dp, 14.dp, 7.dp)
        // Repeated attaches add no second decoration, and the added decoration overrides nothing,
        // so it only fills the count.
        if (recyclerView.itemDecorationCount >= 1) {
            return
        }
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {})
    }
}
