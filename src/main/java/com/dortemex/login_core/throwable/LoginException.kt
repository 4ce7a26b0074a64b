/*
 * A closed set of login errors, grouped by name prefix: SDK, OneKey, Wechat and Ali. Because the
 * class is sealed, a when over it can list every case without else. Only
 * WechatGainAuthCodeException and WechatUnKnowException take a cause; the others pass their
 * message alone, which leaves cause null.
 */
package com.dortemex.login_core.throwable

/**
 * 登录SDK抛出的异常
 */
sealed class LoginException(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    class SDKLoginFailedException(message: String?) : LoginException(message)
    class SDKNotInitException(message: String?) : LoginException(message)

    class OneKeyTokenException(message: String?) : LoginException(message)
    class OneKeyGetUserDataException(message: String?) : LoginException(message)
    class OneKeyNotAvailableException(message: String?) : LoginException(message)

    class WechatGainAuthCodeException(message: String?, cause: Throwable?) : LoginException(message, cause)
    class WechatUnKnowException(message: String?, cause: Throwable?) : LoginException(message, cause)
    class WechatUserRejectException(message: String?) : LoginException(message)
    class WechatUserCancelException(message: String?) : LoginException(message)
    class WechatNotInstallException(message: String?) : LoginException(message)

    class AliLoginException(message: String?) : LoginException(message)
    class AliAuthCodeException(message: String?) : LoginException(message)
    class AliContextMustActivityException(message: String?) : LoginException(message)
    class AliResultNoAuthCodeException(message: String?) : LoginException(message)
}
