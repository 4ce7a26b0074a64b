/*
 * Groups a list of Commodity entries under one group id, name, description and status.
 */
package com.dortemex.squirrelsleep.home.model

data class CommodityBean(
    val commodityGroupId: Long,
    val commodityGroupName: String,
    val commodityList: List<Commodity>,
    val groupDesc: String,
    val groupStatus: Int
)
