/*
 * Immutable value for one selectable ring item, holding its audio, cover and icon URLs plus Int
 * flags.
 */
package com.dortemex.squirrelsleep.home.model

data class RingSelectItemBean(
    val audioId: Long,
    val audioUrl: String,
    val collectionFlag: Int, //收藏标志
    val coverUrl: String, //封面
    val duration: Int,
    val iconUrl: String,
    val id: Long,
    val title: String,
    val vipFlag: Int
)
