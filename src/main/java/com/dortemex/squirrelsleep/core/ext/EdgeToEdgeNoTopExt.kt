/*
 * Delegates entirely to setupEdgeToEdgeNoTop on this window; it does no window or inset work of
 * its own.
 */
package com.dortemex.squirrelsleep.core.ext

import android.view.View
import android.view.Window

/**
 * Edge-to-edge like applyEdgeToEdge, but view (a dialog's content, say) is padded only for the
 * navigation bar and side cutouts: its top padding stays 0, so it draws under the status bar.
 * The window setup and insets rule are those of setupEdgeToEdgeNoTop.
 */
fun Window.applyEdgeToEdgeNoTop(view: View) {
    setupEdgeToEdgeNoTop(view)
}
