package com.dortemex.login_core.login.core

import android.app.Activity
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import kotlinx.coroutines.CoroutineScope

/**
 * phone and checkCode default to null and are set only for phone login; activity must be an
 * Activity.
 */
data class LoginContext(
    val loginType: LoginType,
    val coroutineScope: CoroutineScope, // 协程作用域，用于自动管理协程生命周期
    val productId: String,
    val platformInfo: PlatformInfo,
    val activity: Activity,
    // phone + checkCode 显示输入
    val phone: String? = null, //手机号码登录的值
    val checkCode: String? = null //手机号码验证码
)
