/*
 * Adapter for the per-chart rows nested inside a trend row. It copies its mask flag and click
 * callback onto each item only when the list is set, so both setters must run before setItems.
 */
package com.dortemex.squirrelsleep.home.adapter

import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R

class SleepTrendsDescAdapter : MultiTypeAdapter<SleepTrendsItemDesc>(emptyList()) {

    var maskShown: Boolean = false
        private set

    var maskClickListener: (() -> Unit) = {}
        private set

    init {
        addItemType(0, R.layout.item_sleep_trends_desc)
    }

    override fun setItems(list: List<SleepTrendsItemDesc>?) {
        val newList = list?.map { item ->
            item.apply {
                // The adapter's maskShown lands in the item's maskHidden, so true makes the row
                // hide its mask group.
                this.maskHidden = this@SleepTrendsDescAdapter.maskShown
                this.maskClickListener = this@SleepTrendsDescAdapter.maskClickListener
            }
        }
        super.setItems(newList)
    }

    fun updateMaskShown(shown: Boolean) {
        maskShown = shown
    }

    fun setOnMaskClickListener(listener: () -> Unit) {
        maskClickListener = listener
    }
}
