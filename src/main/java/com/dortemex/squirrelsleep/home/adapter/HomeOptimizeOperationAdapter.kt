/*
 * Starts with no items and inflates layout g2 for any item whose view type is 0.
 */
package com.dortemex.squirrelsleep.home.adapter

import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R

class HomeOptimizeOperationAdapter : MultiTypeAdapter<OptimizeOperationMultiTypeItem>(listOf()) {
    init {
        addItemType(0, R.layout.g2)
    }
}
