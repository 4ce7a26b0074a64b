/*
 * Fills the view's canvas with white behind whatever has already been drawn on it, which gives an
 * opaque white mask background.
 */
package com.dortemex.squirrelsleep.home.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import androidx.core.graphics.withSave

class MaskView(
    context: Context,
    attributeSet: AttributeSet,
    @AttrRes defStye: Int,
    @StyleRes defStyeRes: Int
) : View(context, attributeSet, defStye, defStyeRes) {


    /**
     * Every constructor requires a non-null AttributeSet.
     */
    constructor(context: Context, attributeSet: AttributeSet) : this(context, attributeSet, 0, 0)

    override fun onDraw(canvas: Canvas?) {
        canvas?.withSave {
            super.onDraw(canvas)
            // DST_ATOP with opaque white keeps existing pixels and fills transparent ones with
            // white. Partly transparent pixels blend over white, and the result is fully opaque.
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_ATOP)
        }
    }

    /*
      *FindViewById() 优化类
      */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun findCachedView(i: Int): View? {
        var foundView = viewCache[i]
        if (foundView == null) {
            foundView = findViewById(i)
            foundView?.let { viewCache.put(i, it) }
        }
        return foundView
    }

    fun clearViewCache() {
        viewCache.clear()
    }
}
