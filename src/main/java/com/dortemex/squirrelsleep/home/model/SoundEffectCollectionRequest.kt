/*
 * Wraps one SoundEffectCollectionItems under userCollectionSoundForm, adding a nesting level.
 */
package com.dortemex.squirrelsleep.home.model

data class SoundEffectCollectionRequest(
    val userCollectionSoundForm: SoundEffectCollectionItems
)
