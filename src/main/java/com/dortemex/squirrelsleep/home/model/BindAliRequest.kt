/*
 * Immutable request that pairs a productId with an authCode.
 */
package com.dortemex.squirrelsleep.home.model

data class BindAliRequest(
    val productId: String,
    val authCode: String
)
