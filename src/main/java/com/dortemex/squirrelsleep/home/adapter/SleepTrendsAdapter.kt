/*
 * Holds sleep trend rows and keeps each row's mask flag and click callback in step with adapter
 * state. setItems stamps both onto incoming items. updateMaskShown rewrites the flag on the items
 * already held and redraws. The forced flag and the silent update only change stored state that
 * later calls read.
 */
package com.dortemex.squirrelsleep.home.adapter

import androidx.recyclerview.widget.RecyclerView
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R

class SleepTrendsAdapter : MultiTypeAdapter<SleepTrendsItem>(emptyList()) {

    var maskShown: Boolean = false
        private set

    var maskClickListener: (() -> Unit) = {}
        private set

    var maskForced: Boolean = false
        private set

    init {
        addItemType(0, R.layout.item_sleep_trends)
    }

    override fun setItems(list: List<SleepTrendsItem>?) {
        val newList = list?.map { item ->
            item.apply {
                // maskForced overrides maskShown: with maskForced true, every item gets true
                // whatever maskShown is. Because apply returns the same item, the caller's objects
                // are changed in place. A null list is passed on as null.
                this.maskShown = this@SleepTrendsAdapter.maskShown || this@SleepTrendsAdapter.maskForced
                this.maskClickListener = this@SleepTrendsAdapter.maskClickListener
            }
        }
        super.setItems(newList)
    }

    fun updateMaskShown(shown: Boolean) {
        maskShown = shown

        mDataList.forEach { item ->
            item.maskShown = shown || maskForced
        }

        notifyDataSetChanged()
    }

    fun setMaskForced(forced: Boolean) {
        maskForced = forced
    }

    /**
     * Leaves current items untouched until the next setItems or updateMaskShown.
     */
    fun updateMaskShownSilently(shown: Boolean) {
        maskShown = shown
    }

    fun setOnMaskClickListener(listener: () -> Unit) {
        maskClickListener = listener
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // the decoration is added only once per RecyclerView
        if (recyclerView.itemDecorationCount >= 1) return
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {})
    }
}
