/*
 * Pairs a commodity's group and id with its info object, status and display strings.
 */
package com.dortemex.squirrelsleep.home.model

data class Commodity(
    val commodityGroupId: Long,
    val commodityId: Long,
    val commodityInfoDto: CommodityInfoDto,
    val commodityStatus: Int,
    val showRank: String,
    val tailRule: String
)
