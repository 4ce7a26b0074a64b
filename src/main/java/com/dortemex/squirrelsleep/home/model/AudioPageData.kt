package com.dortemex.squirrelsleep.home.model

/**
 * One audio page or audio group (playlist) as sent by `/api/audio/functionPage/{code}` and
 * `/api/audioGroup/auidioGroupList/page`. A page holds its groups in childGroupList.
 */
data class AudioPageData(
    val groupId: Long = 0L,
    val groupName: String = "",
    val groupDesc: String = "",
    val coverUrl: String = "",
    val showTag: String? = null,
    val audioType: Int = 0,
    val sortOrder: Int = 0,
    val childGroupList: List<AudioPageData> = emptyList()
)
