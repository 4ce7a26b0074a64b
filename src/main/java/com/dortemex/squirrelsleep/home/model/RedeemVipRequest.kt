package com.dortemex.squirrelsleep.home.model

// 兑换VIP时请求实体类
data class RedeemVipRequest(
    val redeemCode: String
)
