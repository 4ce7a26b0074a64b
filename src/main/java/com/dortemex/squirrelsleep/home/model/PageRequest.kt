/*
 * Page query scoped to one group; pageNum and pageSize are nullable, so either may be omitted.
 */
package com.dortemex.squirrelsleep.home.model

data class PageRequest(
    val groupId: Long,
    val pageNum: Int?,
    val pageSize: Int?
)
