/*
 * Starts with no items and inflates layout e2 for items of view type 0.
 */
package com.dortemex.squirrelsleep.home.adapter

import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R

class HomeMusicsAdapter : MultiTypeAdapter<MusicTypes>(listOf()) {
    init {
        addItemType(0, R.layout.e2)
    }
}
