/*
 * Bundles the platform info, product ID and auth code into one Ali login request.
 */
package com.dortemex.login_core.login.aliauth.model

import com.dortemex.squirrelsleep.core.network.model.PlatformInfo

data class AliLoginRequest(
    val platformInfo: PlatformInfo,//产品包数据
    val productId: String,//产品ID
    val authCode: String
)
