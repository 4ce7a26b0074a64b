/*
 * Single-type list adapter that draws each CommonSheetItem with the item_common_sheet layout
 * registered under type 0.
 */
package com.dortemex.squirrelsleep.base.adapter

import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter

class CommonSheetAdapter : MultiTypeAdapter<CommonSheetItem>(emptyList()) {
    init {
        addItemType(0, R.layout.item_common_sheet)
    }
}
