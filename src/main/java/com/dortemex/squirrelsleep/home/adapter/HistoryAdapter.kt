/*
 * Holds history rows in two layouts, for item types 0 and 1, and tracks which row is selected
 * through each item's selected flag.
 */
package com.dortemex.squirrelsleep.home.adapter

import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R

class HistoryAdapter : MultiTypeAdapter<HistoryItem>(emptyList()) {
    init {
        addItemType(0, R.layout.item_history_sound_effect)
        addItemType(1, R.layout.item_history_sound_music)
    }

    /**
     * Clears every selected flag, then marks the given item and redraws all rows. If the item is
     * absent, indexOf returns -1, so the indexing throws inside runCatching, nothing is left
     * selected and no redraw happens.
     */
    fun select(idx: HistoryItem) {
        kotlin.runCatching {
            mDataList.forEach {
                if (it.selected) {
                    it.selected = false
                }
            }
            mDataList[mDataList.indexOf(idx)].selected = true
            notifyDataSetChanged()
        }
    }

    fun clear() {
        runCatching {
            notifyItemRangeRemoved(0, itemCount)
            mDataList.clear()
        }
    }

    /**
     * Returns the remaining count so the caller can react to an emptied list; an item that is not
     * in the list leaves the count unchanged.
     */
    fun remove(idx: HistoryItem): Int {
        runCatching {
            val arrayPos = mDataList.indexOf(idx)
            if (arrayPos != -1) {
                notifyItemRemoved(arrayPos)
                mDataList.removeAt(arrayPos)
            }
        }
        return itemCount
    }
}
