package com.dortemex.squirrelsleep.home.model

// 兑换VIP的返回值
data class RedeemVipResponse(
    val assetId: Int,
    val assetName: String,
    val assetType: String,
    val count: Int,
    val userId: Int
)
