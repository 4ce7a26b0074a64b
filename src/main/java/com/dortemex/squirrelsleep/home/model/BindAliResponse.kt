/*
 * Immutable result holding avatar, nickName, openId and userId strings.
 */
package com.dortemex.squirrelsleep.home.model

data class BindAliResponse(
    val avatar: String,
    val nickName: String,
    val openId: String,
    val userId: String
)
