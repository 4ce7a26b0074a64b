/*
 * Groups a collectionSoundName and its SoundCollection list with a userId.
 */
package com.dortemex.squirrelsleep.home.model

data class SoundEffectCollectionItems(
    val collectionSoundName: String,
    val soundCollections: List<SoundCollection>,
    val userId: Long
)
