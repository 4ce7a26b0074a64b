/*
 * A list entry with a fixed view type, so the adapter can give the add-image tile its own layout.
 */
package com.dortemex.squirrelsleep.home.adapter

import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem

/**
 * The add-image tile that closes the feedback image list; FeedbackImagesAdapter shows it with
 * layout type 1 and opens the picker on a tap.
 */
class FeedbackAddImageItem : MultiTypeItem() {
    override fun getItemType(): Int = 1
}
