/*
 * Lets item code reach a row's views by id through a per-holder cache, with setters that do
 * nothing when the id is missing.
 */
package com.dortemex.squirrelsleep.core.ui.recycler

import android.graphics.Bitmap
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds one row of a MultiTypeAdapter. Views looked up by id are kept, so a row finds each view
 * once however often it is bound.
 */
open class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View>()

    /**
     * The view with this id in the row, or null when the row has none.
     */
    @Suppress("UNCHECKED_CAST")
    fun <V : View> getView(@IdRes id: Int): V? {
        val cached = views.get(id)
        // Only found views are cached, so a missing id is searched again on every call.
        if (cached != null) return cached as V
        val found = itemView.findViewById<View>(id) ?: return null
        views.put(id, found)
        // The cast is unchecked: a V that doesn't match the view fails only where the caller uses
        // the result.
        return found as V
    }

    fun setText(@IdRes id: Int, text: CharSequence?) {
        getView<TextView>(id)?.text = text
    }

    fun setVisible(@IdRes id: Int, visible: Boolean) {
        getView<View>(id)?.isVisible = visible
    }

    fun setImageBitmap(@IdRes id: Int, bitmap: Bitmap?) {
        getView<ImageView>(id)?.setImageBitmap(bitmap)
    }
}
