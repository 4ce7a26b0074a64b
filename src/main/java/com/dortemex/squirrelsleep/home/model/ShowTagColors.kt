package com.dortemex.squirrelsleep.home.model

import android.graphics.Color

/**
 * Text colour of an audio's or group's corner tag (showTag: "vip", "new", "hot"; shown uppercased).
 */
fun getTagTextColor(showTag: String): Int = when (showTag.lowercase()) {
    "vip" -> Color.parseColor("#5A3A00")
    else -> Color.WHITE
}

/**
 * Background colour (tint) of the same tag.
 */
fun getTagTextBgColor(showTag: String): Int = when (showTag.lowercase()) {
    "vip" -> Color.parseColor("#F5C66E")
    "new" -> Color.parseColor("#4FBF8A")
    "hot" -> Color.parseColor("#F2695C")
    else -> Color.parseColor("#7F97DF")
}
