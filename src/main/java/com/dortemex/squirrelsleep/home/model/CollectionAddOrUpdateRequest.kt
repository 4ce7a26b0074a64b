/*
 * Request to add or update a user's collection entry; the sleep-sound fields default to null when
 * omitted.
 */
package com.dortemex.squirrelsleep.home.model

data class CollectionAddOrUpdateRequest(
    val collectionId: Long,
    val collectionType: Int? = null,
    val action: Int,
    val sleepSoundDuration: Long? = null,
    val sleepSoundOssPath: String? = null,
    val sleepSoundWavePath: String? = null,
    val sleepSoundTime: Long? = null,
    val userId: Long
)
