/*
 * Shows ClearCacheItem rows in one layout and, once attached, gives its RecyclerView a vertical
 * LinearLayoutManager and a thin line under each visible row. The adapter starts with an empty
 * list and registers item type 0. ClearCacheItem.getItemType returns 0, so every row uses that one
 * layout. Both the layout manager and the decoration are set up in onAttachedToRecyclerView,
 * behind a check on how many decorations the list already has.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.getColorRes
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R

class ClearCacheAdapter : MultiTypeAdapter<ClearCacheItem>(emptyList()) {

    init {
        // Type 0 matches what ClearCacheItem.getItemType returns, which ties every row to this
        // layout.
        addItemType(0, R.layout.Q1)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Set up layout and divider only once per RecyclerView
        if (recyclerView.itemDecorationCount < 1) {
            // Any existing decoration, even one added by other code, skips both the layout manager
            // and this divider.
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {

                // Reused for each child's bounds, so drawing allocates no Rect per row.
                val rect = Rect()
                val paint = Paint().apply {
                    color = getColorRes(R.color.a)
                    // A stroke width of 1f is one pixel, so the line stays hairline thin whatever
                    // the screen density.
                    strokeWidth = 1f
                    isAntiAlias = true
                    style = Paint.Style.FILL
                }

                override fun onDraw(
                    c: Canvas,
                    parent: RecyclerView,
                    state: RecyclerView.State,
                ) {
                    super.onDraw(c, parent, state)
                    // Saving here and restoring in finally keeps the clip below from leaking into
                    // later drawing, even if drawing throws.
                    val saveCount = c.save()
                    try {
                        val left: Int
                        val right: Int
                        // With clipToPadding set, lines are clipped to the padded area so they
                        // never draw into the padding.
                        if (parent.clipToPadding) {
                            left = parent.paddingLeft
                            right = parent.width - parent.paddingRight
                            c.clipRect(
                                left,
                                parent.paddingTop,
                                right,
                                parent.height - parent.paddingBottom,
                            )
                        } else {
                            left = 0
                            right = parent.width
                        }
                        val childCount = parent.childCount
                        (0 until childCount).forEach {
                            val childAt = parent.getChildAt(it)
                            parent.getDecoratedBoundsWithMargins(childAt, rect)
                            // Adding translationY makes the line follow rows that are moving
                            // during item animations.
                            val bottom =
                                rect.bottom + childAt.translationY

                            // The line is inset by 8f.dp on the left and 7f.dp on the right of the
                            // decorated bounds, so the two ends are not symmetric.
                            c.drawLine(
                                rect.left + 8f.dp,
                                bottom,
                                rect.right - 7f.dp,
                                bottom,
                                paint
                            )
                        }
                    } finally {
                        c.restoreToCount(saveCount)
                    }
                }
            })
        }
    }
}
