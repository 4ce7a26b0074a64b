/*
 * Immutable sound entry whose generated equality compares all seven fields, volumn included.
 */
package com.dortemex.squirrelsleep.home.model

data class Sound(
    val audioId: Long,
    val audioOssPath: String,
    val audioOssUrl: String,
    val title: String,
    val volumn: Int,
    val vipFlag: Int,
    val iconUrl: String,
)
