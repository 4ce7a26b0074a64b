/*
 * Immutable record of one banner: image location, jump URL, position, sort order, start and end
 * times, status, and user range, with equality and copy generated.
 */
package com.dortemex.squirrelsleep.home.model

data class Banner(
    val bannerId: Int,
    val createTime: Long,
    val displayType: Int,
    val endTime: Long,
    val groupId: String,
    val id: Int,
    val imagePath: String,
    val imageUrl: String,
    val jumpUrl: String,
    val position: Int,
    val sortOrder: Int,
    val startTime: Long,
    val status: Int,
    val tailNumber: String,
    val title: String,
    val updateTime: Long,
    val userRange: Int
)
