/*
 * Predicate that accepts a request whose collectionId appears among those in the constructor's
 * list; the id list is rebuilt on each invocation.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.home.model.CollectionAddOrUpdateRequest

private class CollectionIdMatcher(private val requests: List<CollectionAddOrUpdateRequest>) :
    (CollectionAddOrUpdateRequest) -> Boolean {
    override fun invoke(it: CollectionAddOrUpdateRequest): Boolean {
        return requests.map {
            it.collectionId
        }.contains(it.collectionId)
    }
}
