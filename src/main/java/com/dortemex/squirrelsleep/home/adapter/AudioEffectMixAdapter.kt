/*
 * Lists sound mix rows, all of view type 0 bound to item_audio_effect_mix; it starts empty.
 */
package com.dortemex.squirrelsleep.home.adapter

import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R

class AudioEffectMixAdapter : MultiTypeAdapter<AudioEffectMixItem>(emptyList()) {
    init {
        addItemType(0, R.layout.item_audio_effect_mix)
    }
}
