/*
 * Holds a named sound collection's id, Sound list and owning user id.
 */
package com.dortemex.squirrelsleep.home.model

data class GetCollectionSoundResponse(
    val collectionSoundId:Long,
    val collectionSoundName:String,
    val soundList:List<Sound>,
    val userId:Long
)
