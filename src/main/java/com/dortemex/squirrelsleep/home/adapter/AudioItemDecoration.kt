/*
 * Gives every row the same vertical offsets whatever its position, so the first and last rows get
 * the gap too.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dortemex.squirrelsleep.core.ext.dp

/**
 * Spacing between the rows of a night's sound clips (SleepAudioAdapter): 4dp above and below each
 * row, so adjacent clips sit 8dp apart inside the list's own padding.
 */
class AudioItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // set overwrites whatever super left in outRect; left and right stay 0.
        outRect.set(0, 4.dp, 0, 4.dp)
    }
}
