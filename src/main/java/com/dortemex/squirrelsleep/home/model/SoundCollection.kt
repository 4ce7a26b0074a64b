/*
 * Holds one audioId with its volumn integer; SoundEffectCollectionItems lists these.
 */
package com.dortemex.squirrelsleep.home.model

data class SoundCollection(
    val audioId: Long,
    val volumn: Int,
)
