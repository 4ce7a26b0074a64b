/*
 * Base class for history rows, holding a mutable selection flag and a selection callback.
 */
package com.dortemex.squirrelsleep.home.adapter

import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem

abstract class HistoryItem(
    var selected: Boolean,
    var changeSelectedState: (HistoryItem) -> Unit = {},
) : MultiTypeItem() {
}
