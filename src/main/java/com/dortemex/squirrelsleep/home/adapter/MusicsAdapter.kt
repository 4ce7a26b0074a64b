/*
 * Lists MusicBean rows under item type 0 with the item_music layout and keeps track of which row
 * is playing.
 */
package com.dortemex.squirrelsleep.home.adapter

import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R

class MusicsAdapter() : MultiTypeAdapter<MusicBean>(list = emptyList()) {
    init {
        addItemType(0, R.layout.item_music)
    }

    /**
     * Only rows whose flag changes are notified. For example, if row 5 is playing and audioId is
     * 7, row 5 is cleared and row 7 is set. An id that matches no row just clears the current one.
     */
    fun setPlayingAudio(audioId: Long) {
        mDataList.forEachIndexed { index, item ->
            if (item.isPlaying && item.audioConfig.audioId != audioId) {
                item.isPlaying = false
                notifyItemChanged(index)
            } else if(!item.isPlaying && item.audioConfig.audioId == audioId) {
                item.isPlaying = true
                notifyItemChanged(index)
            }
        }
    }
}
