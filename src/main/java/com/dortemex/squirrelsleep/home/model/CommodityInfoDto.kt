/*
 * Describes one commodity's payment details, namely its price list, pay channel, method and type,
 * along with the text shown around its name and prices.
 */
package com.dortemex.squirrelsleep.home.model

/**
 * Every field is non-null and has no default, so each must be supplied.
 */
data class CommodityInfoDto(
    val commodityId: Long,
    val commodityPriceList: List<CommodityPrice>,
    val extDto: ExtDto,
    val extJson: String,
    val payChannelId: Long,
    val payMethod: Int,
    val paymentType: Int,
    val showBottomTip: String,
    val showCurrentPrice: String,
    val showDesc: String,
    val showHeaderTip: String,
    val showHeaderTipUrl: String,
    val showName: String,
    val showOriginalPrice: String
)
