/*
 * A ConstraintLayout that fires two listener hooks whenever it is asked to intercept a touch
 * event, then defers to normal interception, and memoizes child lookups by id.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout

class TouchLayout(
    context: Context,
    attrs: AttributeSet?,
    @AttrRes defStyleAttr: Int,
    @StyleRes defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    var onTouchLis: () -> Unit = {}
    var permanentTouchList: () -> Unit = {}

    /**
     * Runs for events headed to children, so both hooks see touches anywhere inside; returning the
     * default decision means no touch is stolen.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        onTouchLis()
        permanentTouchList()
        return super.onInterceptTouchEvent(ev)
    }

    // Caches views already looked up by id
    private val viewCache = mutableMapOf<Int, View>()
    fun clearViewCache() {
        viewCache.clear()
    }
    /**
     * On a miss it falls back to findViewById and stores only non-null results, so absent ids are
     * searched again; cached entries persist until clearViewCache.
     */
    fun findCachedViewById(id: Int): View? {
        var view: View? = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
