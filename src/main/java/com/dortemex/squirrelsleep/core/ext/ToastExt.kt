/*
 * Three Context extensions, each showing a toast through ToastUtils with a custom TextView. The
 * view has centred white text on the R.drawable.D0 background and a maximum width of dp(311). The
 * two icon variants differ only in their top drawable, P1 or Q1, and use taller top padding to fit
 * it. The plain variant has no icon and uses even padding.
 */
package com.dortemex.squirrelsleep.core.ext

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.dortemex.squirrelsleep.core.R

fun Context.showIconToast(msg: String) {
    // A new ToastUtils instance is made on every call.
    val showMsg: ToastUtils = ToastUtils.make()
    val view = TextView(this@showIconToast).apply {
        // The arguments are start, top, end and bottom, and 0 means none, so the only drawable
        // sits above the text.
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.P1, 0, 0)
        setBackgroundResource(R.drawable.D0)
        compoundDrawablePadding = dp(21)
        // COMPLEX_UNIT_PX makes the value from dp(15) a raw pixel size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(15).toFloat())

        text = msg
        gravity = Gravity.CENTER
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        // Font padding is off, so setPadding alone sets the spacing.
        includeFontPadding = false
        setPadding(dp(20), dp(29), dp(20), dp(20))

        // The Long literal 0xFFFFFFFF is converted to the Int for opaque white.
        setTextColor(0xFFFFFFFF.toInt())
        // Messages wider than this wrap onto more lines.
        maxWidth = dp(311)
    }
    showMsg.show(view)
}

fun Context.showPlainToast(msg: String) {
    val showMsg: ToastUtils = ToastUtils.make()
    val view = TextView(this@showPlainToast).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(15).toFloat())
        setBackgroundResource(R.drawable.D0)

        text = msg
        gravity = Gravity.CENTER
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        includeFontPadding = false
        // There is no icon, so top and bottom padding are equal.
        setPadding(dp(27), dp(22), dp(27), dp(22))

        setTextColor(0xFFFFFFFF.toInt())
        maxWidth = dp(311)
    }

    showMsg.show(view)
}

fun Context.showAltIconToast(msg: String) {
    val showMsg: ToastUtils = ToastUtils.make()
    val view = TextView(this@showAltIconToast).apply {
        // Same as showIconToast except for the top drawable.
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.Q1, 0, 0)
        setBackgroundResource(R.drawable.D0)
        compoundDrawablePadding = dp(21)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(15).toFloat())

        text = msg
        gravity = Gravity.CENTER
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        includeFontPadding = false
        setPadding(dp(20), dp(29), dp(20), dp(20))

        setTextColor(0xFFFFFFFF.toInt())
        maxWidth = dp(311)
    }
    showMsg.show(view)
}
