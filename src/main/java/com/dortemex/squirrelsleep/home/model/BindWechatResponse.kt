/*
 * Carries a WeChat user's profile fields, including openid, unionid, nickname, avatar URL and
 * region.
 */
package com.dortemex.squirrelsleep.home.model

data class BindWechatResponse(
    val city: String,
    val country: String,
    val headimgurl: String,
    val language: String,
    val nickname: String,
    val openid: String,
    val privilege: List<String>,
    val province: String,
    val sex: Int,
    val unionid: String
)
