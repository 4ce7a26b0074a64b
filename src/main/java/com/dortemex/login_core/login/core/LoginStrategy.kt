/*
 * Defines one interchangeable login method per LoginType. gainAuthOpenId fetches a third-party
 * credential, authenticate turns a LoginContext into user data, and startPay runs a payment from a
 * PayContext. All three are suspend functions, so callers must invoke them from a coroutine.
 */
package com.dortemex.login_core.login.core

import com.dortemex.login_core.throwable.LoginException
import com.dortemex.squirrelsleep.core.constants.LoginUserData

/**
 * Name：生成登录Code信息
 * Description：登录策略
 */
interface LoginStrategy {

    /**
     * 获取登录类型
     */
    val loginType: LoginType

    /**
     * 获取三方凭证
     */
    @Throws(
        LoginException.AliAuthCodeException::class,
        LoginException.AliContextMustActivityException::class,
        LoginException.AliResultNoAuthCodeException::class,
        LoginException.OneKeyTokenException::class
    )
    /**
     * Returns the credential as a string. Its declared failures are all LoginException subtypes.
     */
    suspend fun gainAuthOpenId(context: LoginContext): String

    /**
     * 登录
     */
    @Throws(
        LoginException.AliAuthCodeException::class,
        LoginException.AliContextMustActivityException::class,
        LoginException.AliLoginException::class,
        LoginException.AliResultNoAuthCodeException::class,
        LoginException.OneKeyGetUserDataException::class,
        LoginException.OneKeyTokenException::class,
        LoginException.WechatUnKnowException::class
    )
    /**
     * The signature allows a null result. The declared exceptions add Ali login, one-key user-data
     * and WeChat failures to those of gainAuthOpenId.
     */
    suspend fun authenticate(context: LoginContext): LoginUserData?

    /**
     * 支付
     */
    suspend fun startPay(context: PayContext): Boolean
}
