/*
 * Small rounded counter label that overlays another view and hides itself while its text is "0" or
 * null. The count is stored only as the TextView text: count parses it, increment and decrement
 * rewrite it, and the setText override recomputes visibility on each change. Placement relies on
 * FrameLayout.LayoutParams, set in init, so badgeGravity, margins and setMargins cast to that
 * type. attachTo puts the badge in a FrameLayout with the target, wrapping the target in a new one
 * when its parent is some other ViewGroup.
 */
package com.dortemex.squirrelsleep.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TabWidget
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.core.ext.dp

class BadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyle) {

    /**
     * Reassigning the current text makes setText re-evaluate visibility under the new rule.
     */
    var hideWhenZero: Boolean = true
        set(value) {
            field = value
            setText(text)
        }

    /**
     * Id-to-view cache filled by findCachedView and emptied by clearViewCache.
     */
    val viewCache = mutableMapOf<Int, View>()
    init {
        initBadge()
    }

    private fun initBadge() {
        // Ensures the casts to FrameLayout.LayoutParams elsewhere succeed; the badge defaults to
        // the top-left corner.
        if (layoutParams !is FrameLayout.LayoutParams) {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP or Gravity.LEFT
            )
        }
        setTextColor(Color.WHITE)
        typeface = Typeface.DEFAULT_BOLD
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        // Horizontal padding is 5dp and vertical padding 1dp.
        val paddingPixels = dp(5)
        val paddingPixels2 = dp(1)
        setPadding(paddingPixels, paddingPixels2, paddingPixels, paddingPixels2)
        setCornerBackground(9, Color.parseColor("#d3321b"))
        gravity = Gravity.CENTER
        hideWhenZero = true
        // Starts as "0", so a new badge is hidden until a non-zero count is set.
        this.count = 0
    }

    /**
     * Parses the text on each read: "12" gives 12, while "99+" or empty text gives null.
     */
    var count: Int?  // 属性：显示的整数值或 null（非整数文本）
        get() {
            if (text == null) return null
            return try {
                text.toString().toInt()
            } catch (e: NumberFormatException) {
                null
            }
        }
        set(value) {
            text = value.toString()
        }

    /**
     * Writing the params back makes the view apply the new gravity.
     */
    var badgeGravity: Int  // 属性：徽章位置（布局 gravity）
        get() = (layoutParams as FrameLayout.LayoutParams).gravity
        set(value) {
            val params = layoutParams as FrameLayout.LayoutParams
            params.gravity = value
            layoutParams = params
        }

    /**
     * Values are pixels while setMargins takes dp, so reading after setMargins(4, ...) returns
     * dp(4) values.
     */
    val margins: IntArray?  // 属性：边距数组 [left, top, right, bottom]
        get() {
            val params = layoutParams as FrameLayout.LayoutParams
            return intArrayOf(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin)
        }

    fun increment(offset: Int) {
        val currentCount = count  // 获取当前整数值
        // Non-numeric text counts as no value: "99+" with increment(1) becomes "1", and "5" with
        // decrement(5) becomes "0", which hides the badge when hideWhenZero is set.
        if (currentCount == null) {
            count = offset
        } else {
            count = currentCount + offset
        }
    }

    fun decrement(offset: Int) {
        increment(-offset)
    }

    fun setCornerBackground(radiusDp: Int, backgroundColor: Int) {
        val radiusPixels = dp(radiusDp)
        val radius = radiusPixels.toFloat()
        // Four corners, each with an x and a y radius, all equal.
        val outerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        val backgroundRoundRect = RoundRectShape(outerRadii, null, null)
        val backgroundDrawable = ShapeDrawable(backgroundRoundRect).apply {
            paint.color = backgroundColor
        }
        background = backgroundDrawable
    }

    fun setMarginsAll(value: Int) {
        setMargins(value, value, value, value)
    }

    fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        val params = layoutParams as FrameLayout.LayoutParams
        params.leftMargin = dp(left)
        params.topMargin = dp(top)
        params.rightMargin = dp(right)
        params.bottomMargin = dp(bottom)

        layoutParams = params
    }

    /**
     * Detaches from any current parent first; a null target leaves the badge detached.
     */
    fun attachTo(targetView: View?) {
        if (parent != null) {
            (parent as ViewGroup).removeView(this)
        }
        targetView ?: return

        when (val parent = targetView.parent) {
            is FrameLayout -> {
                parent.addView(this)
            }
            is ViewGroup -> {
                // Wraps the target in a new FrameLayout that takes the target's index and params,
                // so the surrounding layout keeps its place; the target then fills the container
                // and the badge is added on top.
                val container = FrameLayout(context)
                val targetIndex = parent.indexOfChild(targetView)
                val targetParams = targetView.layoutParams

                parent.removeView(targetView)
                container.layoutParams = targetParams
                targetView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                parent.addView(container, targetIndex, targetParams)
                container.addView(targetView)
                container.addView(this)
            }
            // Target not in a hierarchy: this only logs, and the badge stays detached.
            null -> {
                LogUtils.eTag(BadgeView::class.java.simpleName, "ParentView is needed")
            }
        }
    }

    fun attachToTab(tabHost: TabWidget, tabIndex: Int) {
        // Attaches to the tab view at tabIndex through attachTo.
        attachTo(tabHost.getChildTabViewAt(tabIndex))
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // Runs on text changes, including count writes, so visibility follows the text.
        visibility = if (hideWhenZero &&
            (text == null || text.toString().equals("0", ignoreCase = true))
        ) GONE else VISIBLE
        super.setText(text, type)
    }

    /**
     * 清空View缓存
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * 查找View并缓存
     */
    open fun findCachedView(id: Int): View? {
        // Only hits are cached, so a missing id is searched again on each call; cached entries
        // stay until clearViewCache.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
