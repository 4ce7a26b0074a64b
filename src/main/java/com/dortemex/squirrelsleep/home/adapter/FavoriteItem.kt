/*
 * Favorite row base with a mutable selected flag and a replaceable selection callback.
 */
package com.dortemex.squirrelsleep.home.adapter

import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem

abstract class FavoriteItem(
    var isSelected: Boolean,
    var onChangeSelectedChange: (FavoriteItem) -> Unit = {},
) : MultiTypeItem()
