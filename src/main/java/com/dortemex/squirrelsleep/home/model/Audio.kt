package com.dortemex.squirrelsleep.home.model

/**
 * @param audioId 音频 id
 * @param audioName 音频名称
 * @param coverUrl 封面图片
 * @param sortOrder 排序号
 */
data class Audio constructor(
    val id: Long,

    val audioId: Long,

    val audioName: String,

    val coverUrl: String,

    val sortOrder: Int,
)
