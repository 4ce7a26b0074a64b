package com.dortemex.login_core.login.core

/**
 * Description : 获取三方Token结果对象
 */
data class ThirdAuthCodeResult(
    val success: Boolean,
    val authCode: String,
    val error: LoginResultCode
)
