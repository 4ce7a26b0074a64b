/*
 * EditText that turns a finger lift over its left or right compound drawable into a callback on
 * clickListener and consumes that touch; every other touch keeps the normal EditText handling.
 */
package com.dortemex.squirrelsleep.base.common

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

class EditDrawableText @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : AppCompatEditText(context, attributeSet) {

    /**
     * Receives drawable taps; when null, a tap inside a drawable's hit area is still consumed and
     * nothing is notified.
     */
    var clickListener: OnDrawableClickListener? = null

    fun interface OnDrawableClickListener {
        fun onDrawableClick(position: Int, editText: EditDrawableText)
    }

    companion object {
        const val DRAWABLE_LEFT = 0
        const val DRAWABLE_RIGHT = 1
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        if (event.action == MotionEvent.ACTION_UP) {

            // compoundDrawables is ordered left, top, right, bottom, so index 2 is the right
            // drawable and index 0 the left one.
            val drawableRight = compoundDrawables[2]

            val drawableLeft = compoundDrawables[0]

            if (drawableLeft != null) {

                // The left hit area spans from paddingStart across the drawable plus its gap to
                // the text; e.g. paddingStart 16, width 24 and gap 8 give x from 16 up to 48.
                val paddingLeft = drawableLeft.intrinsicWidth + compoundDrawablePadding
                val leftBounds =
                    Rect(
                        paddingStart,
                        paddingTop,
                        paddingStart + paddingLeft,
                        paddingBottom + drawableLeft.bounds.bottom
                    )

                // Left is tested first, so where both hit areas overlap the left drawable wins.
                if (leftBounds.contains(event.x.toInt(), event.y.toInt())) {
                    clickListener?.onDrawableClick(DRAWABLE_LEFT, this)
                    return true
                }
            }

            if (drawableRight != null) {

                // Centres the right hit area in the padded height: measuredHeight 120, paddings 16
                // and 16 and drawable height 24 give 16 + (120 - 32 - 24) / 2 = 48, so y runs from
                // 48 to 72.
                val rightTop = paddingTop +
                    (measuredHeight - paddingTop - paddingBottom - drawableRight.bounds.height()) / 2
                val rightBounds = Rect(
                    measuredWidth - paddingEnd - drawableRight.bounds.width(),
                    rightTop,
                    measuredWidth - paddingEnd,
                    rightTop + drawableRight.bounds.height()
                )

                if (rightBounds.contains(event.x.toInt(), event.y.toInt())) {
                    clickListener?.onDrawableClick(DRAWABLE_RIGHT, this)
                    return true
                }
            }
        }

        return super.onTouchEvent(event)
    }
}
