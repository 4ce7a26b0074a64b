package com.dortemex.squirrelsleep.home.model

/**
 *@Description :包裹CollectionAddOrUpdateRequest对象列表的一层对象
 */
data class _CollectionAddOrUpdateRequest(
    val userCollectionForms: List<CollectionAddOrUpdateRequest> = listOf()
)
