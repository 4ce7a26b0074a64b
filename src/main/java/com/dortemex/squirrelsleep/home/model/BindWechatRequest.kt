/*
 * Same shape as BindAliRequest: an immutable productId and authCode pair.
 */
package com.dortemex.squirrelsleep.home.model

data class BindWechatRequest(
    val productId: String,
    val authCode: String
)
