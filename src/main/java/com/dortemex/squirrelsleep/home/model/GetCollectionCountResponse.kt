/*
 * Holds a user's collection count and limit for one collection type.
 */
package com.dortemex.squirrelsleep.home.model

data class GetCollectionCountResponse(
    val collectionCount: Int,
    val collectionType: Int,
    val limit: Int,
    val typeName: String,
    val userId: Int
)
