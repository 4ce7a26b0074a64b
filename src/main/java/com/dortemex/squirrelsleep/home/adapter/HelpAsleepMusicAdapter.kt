/*
 * Single-type adapter showing HelpAsleepMusicBean rows with layout Y1 as type 0.
 */
package com.dortemex.squirrelsleep.home.adapter

import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R

class HelpAsleepMusicAdapter : MultiTypeAdapter<HelpAsleepMusicBean>(emptyList()) {
    init {
        addItemType(0, R.layout.Y1)
    }
}
