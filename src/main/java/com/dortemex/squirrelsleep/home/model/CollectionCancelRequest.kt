/*
 * Carries the ids of several collection entries to cancel in one request.
 */
package com.dortemex.squirrelsleep.home.model

data class CollectionCancelRequest(val collectionIds: List<Long>)
