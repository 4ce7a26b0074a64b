/*
 * Shows PlaylistDescItem rows and keeps their selected and favorite flags in step with outside
 * events. Selection changes are sent with a non-empty payload, so onBindViewHolder only refreshes
 * the highlight view. Favorite changes carry no payload, so the whole row is bound again.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.os.Bundle
import android.view.View
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.model.AudioConfig

class PlayListDescAdapter : MultiTypeAdapter<PlaylistDescItem>(emptyList()) {

    init {
        addItemType(0, R.layout.i2)
    }

    /**
     * Passes setItems a new list that holds the same item objects, so flags already set on them
     * are kept.
     */
    fun resubmitData() {
        setItems(this.mDataList.toList() )
    }

    /**
     * Reverses the shown order, so the list follows the sort toggle.
     */
    fun reverseItems() {
        setItems(mDataList.reversed())
    }

    fun updateSelectedAudio(config: AudioConfig?) {
        // Every item is visited. The item with the matching audioId is marked and notified even if
        // it was already selected, and any other selected item is cleared.
        mDataList.forEachIndexed { index, item ->
            if (config?.audioId == item.audioConfig.audioId) {
                item.isSelected = true
                notifyItemChanged(index, Bundle())
            } else {
                if (item.isSelected) {
                    item.isSelected = false
                    notifyItemChanged(index, Bundle())
                }
            }
        }
    }

    fun updateFavoriteStatus(list: List<Pair<Long, Boolean>>) {
        list.forEach { (audioId, isFavorite) ->
            val item = mDataList.firstOrNull {
                it.audioConfig.audioId == audioId
            }
            if (item != null && item.isFavorite != isFavorite) {
                item.isFavorite = isFavorite
                // Only the first item with that audioId is updated. If the status is unchanged,
                // nothing is notified.
                notifyItemChanged(mDataList.indexOf(item))
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<PlaylistDescItem>, i: Int, payloads: MutableList<Any>) {
        // On the partial path, only the selected state of view rh is refreshed, and the other
        // fields keep their last bound values.
        if (payloads.isNotEmpty()) {
            holder.getView<View>(R.id.rh)?.let {
                it.isSelected = mDataList[i].isSelected
            }
        } else {
            super.onBindViewHolder(holder, i, payloads)
        }
    }
}
