package com.dortemex.squirrelsleep.home.model

/* 商品价格 */
data class CommodityPrice(
    /* 分红比例 */
    val biRevenueRatio: Int,
    val commodityId: Long,
    val createTime: Int,
    /* 货币 */
    val currency: Int,
    /* 预估收入 */
    val expectRevenue: Int,
    val id: Long,
    /* 支付方式 */
    val payMethod: Int,
    /* 售卖模式 */
    val payType: Int,
    /* 签约预估收入 */
    val signExpectRevenue: Int,
    /* 首次签约价格 */
    val signFirstPrice: Int,
    /* 签约周期 */
    val signInterval: Int,
    /* 签约期数 */
    val signPeriodCount: Int,
    /* 签约周期价格 */
    val signPeriodPrice: Int,
    /* 标准价 */
    val singlePrice: Int,
    val updateTime: Int
    )
