/*
 * Receives an auth step's result: the openId and LoginType, or a failure code, message and
 * exception.
 */
package com.dortemex.login_core.login

import com.dortemex.login_core.login.core.LoginType

/**
 * 获取三方授权码（openId）的回调
 */
interface ILoginGainAuthCode {
    fun onSuccess(authOpenId: String, authType: LoginType)

    fun onFailure(code: Int, message: String, exception: Exception)
}
