/*
 * Receives a login's result: the token, LoginType and user data, or a failure code, message and
 * exception.
 */
package com.dortemex.login_core.login

import com.dortemex.login_core.login.core.LoginType
import com.dortemex.squirrelsleep.core.constants.LoginUserData

/**
 * 登录结果回调
 */
interface LoginCallback {
    fun onSuccess(token: String, authType: LoginType, userData: LoginUserData)

    fun onFailure(code: Int, message: String, exception: Exception)
}
