/*
 * Banner helpers: one maps a looping banner's page positions to data positions, and one rounds a
 * view's corners by clipping it to its outline.
 */
package com.dortemex.squirrelsleep.base.banner.util

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

object BannerUtils {
    /**
     * The data position that page position shows. A looping banner has one extra page at each
     * end: page 0 shows the last item and page realCount + 1 the first.
     */
    fun getRealPosition(isIncrease: Boolean, position: Int, realCount: Int): Int {
        // Without looping, page and data positions are the same. Example with three items: pages 0
        // to 4 map to 2, 0, 1, 2, 0.
        if (!isIncrease) return position
        if (realCount == 0) return 0
        return when (position) {
            0 -> realCount - 1
            realCount + 1 -> 0
            else -> position - 1
        }
    }

    /**
     * Clips view to a rounded rectangle of radius px.
     */
    fun setRadius(view: View, radius: Float) {
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        view.clipToOutline = true
    }
}
