package com.dortemex.squirrelsleep.core.ext

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils

/**
 * The string resource resId, read from the application, so callers without a Context at hand
 * (adapters, items) can use it too.
 */
fun getStringRes(@StringRes resId: Int): String = Utils.getApp().getString(resId)

/**
 * The string resource resId with args put into its format specifiers, as
 * Context.getString(resId, args) does, read from the application.
 */
fun getFormattedString(@StringRes resId: Int, vararg args: Any?): String =
    Utils.getApp().getString(resId, *args)

/**
 * The colour resource resId as a colour int, read from the application.
 */
@ColorInt
fun getColorRes(@ColorRes resId: Int): Int = ContextCompat.getColor(Utils.getApp(), resId)
