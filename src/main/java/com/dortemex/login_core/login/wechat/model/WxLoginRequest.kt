/*
 * Holds the platform info, product id and authorization code for a WeChat login.
 */
package com.dortemex.login_core.login.wechat.model

import com.dortemex.squirrelsleep.core.network.model.PlatformInfo

data class WxLoginRequest(
    //平台信息
    val platformInfo: PlatformInfo,
    //商品Id
    val productId: String,
    //授权码
    val authCode: String,
)
