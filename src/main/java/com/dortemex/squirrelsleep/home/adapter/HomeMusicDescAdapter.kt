/*
 * Shows HomeMusicDescItem rows, registering one layout for item type 0.
 */
package com.dortemex.squirrelsleep.home.adapter

import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R

class HomeMusicDescAdapter : MultiTypeAdapter<HomeMusicDescItem>(emptyList()) {
    init {
        addItemType(0, R.layout.item_home_music_desc)
    }
}
