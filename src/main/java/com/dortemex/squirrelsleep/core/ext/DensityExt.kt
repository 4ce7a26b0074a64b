package com.dortemex.squirrelsleep.core.ext

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * This many dp in whole pixels, rounded to the nearest pixel. The density is the screen's, from
 * Resources.getSystem(), so no Context is needed. For example 8.dp is 24 at density 3.
 */
val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * This many dp in pixels, unrounded, for paint sizes and canvas coordinates. For example 1.5f.dp
 * is 4.5f at density 3.
 */
val Float.dp: Float
    get() = this * Resources.getSystem().displayMetrics.density

/**
 * Call form of Int.dp: dp(8) == 8.dp.
 */
fun dp(value: Int): Int = value.dp

/**
 * Call form of Float.dp: dp(8f) == 8f.dp.
 */
fun dp(value: Float): Float = value.dp

/**
 * This many sp in pixels, unrounded, following the user's font size setting; for text sizes
 * given in COMPLEX_UNIT_PX.
 */
val Float.spToPx: Float
    get() = this * Resources.getSystem().displayMetrics.scaledDensity
