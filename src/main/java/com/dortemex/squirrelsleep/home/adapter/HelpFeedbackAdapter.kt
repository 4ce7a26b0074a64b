/*
 * Lists help topics in a RecyclerView, registering one row layout for item type 0, and sets the
 * spacing of the hosting RecyclerView when the adapter is attached.
 */
package com.dortemex.squirrelsleep.home.adapter

import androidx.recyclerview.widget.RecyclerView
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R

class HelpFeedbackAdapter : MultiTypeAdapter<HelpFeedbackItem>(emptyList()) {
    init {
        addItemType(0, R.layout.item_help_feedback)
    }

    override fun onAttachedToRecyclerView(
        recyclerView: RecyclerView,
    ) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.run {
            // Each attach applies 18 dp of padding on the left and right and 10 dp on the top and
            // bottom, replacing any padding the RecyclerView already had.
            setPadding(
                18.dp,
                10.dp,
                18.dp,
                10.dp
            )
            // Only add the decoration once, even if the adapter is attached again
            if (itemDecorationCount < 1) {
                addItemDecoration(
                    object : RecyclerView.ItemDecoration() {}
                )
            }
        }
    }
}
