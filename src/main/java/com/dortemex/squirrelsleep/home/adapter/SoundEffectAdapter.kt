/*
 * Lists sound effect entries. syncSelectedState marks an entry selected exactly when its audioId
 * appears in the given configs, so an empty list clears every selection, then redraws all rows.
 */
package com.dortemex.squirrelsleep.home.adapter

import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.model.AudioConfig

class SoundEffectAdapter : MultiTypeAdapter<SoundEffectBean>(emptyList()) {

    init {
        addItemType(0, R.layout.item_sound_effect)
    }

    fun syncSelectedState(list: List<AudioConfig>) {
        mDataList.forEach { soundEffect ->
            val match = list.find { it.audioId == soundEffect.audioConfig.audioId }
            soundEffect.isSelected = match != null
        }
        notifyDataSetChanged()
    }
}
