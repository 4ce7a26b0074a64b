/*
 * Holds an optional add-or-update request; null, the default, means no such request.
 */
package com.dortemex.squirrelsleep.home.model

data class CollectionChanges(
    val addOrUpdateRequest: CollectionAddOrUpdateRequest? = null,
)
