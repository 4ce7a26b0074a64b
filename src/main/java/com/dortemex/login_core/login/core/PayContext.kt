package com.dortemex.login_core.login.core

import android.app.Activity
import kotlinx.coroutines.CoroutineScope

/**
 * Only loginType, coroutineScope and activity are required; every payment field defaults to null, so
 * readers must check each before use.
 */
data class PayContext(
    val loginType: LoginType,
    val coroutineScope: CoroutineScope, // 协程作用域，用于自动管理协程生命周期
    val activity: Activity,
    ///微信支付所需的参数
    val appId: String? = null, //微信支付 参数
    val developerPayload: String? = null,
    val nonceStr: String? = null, //微信支付 参数
    val orderId: String? = null, //微信支付 普通订单号
    val orderInfo: String? = null,
    val packageVal: String? = null, //微信支付 参数 packageValue
    val partnerId: String? = null, //微信支付 参数
    val payType: Int? = null, //线上接口支付方式

    // 以下是api接口获取的数据
    val prepayId: String? = null, //微信支付 参数
    val sign: String? = null,
    val timestamp: String? = null //微信支付 参数
)
