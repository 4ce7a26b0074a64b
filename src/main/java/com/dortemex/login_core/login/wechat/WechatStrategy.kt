/*
 * Bridges the callback-driven WeChat SDK wrapper WxAuthCall into suspending login and payment
 * calls. gainAuthOpenId and startPay each install a callback on the shared WxAuthCall object first
 * and then fire the SDK request, so a failure reported synchronously during the send still reaches
 * the waiting continuation. On failure, the callback maps the ThirdAuthCodeResult error code to a
 * LoginException subtype. authenticate chains gainAuthOpenId with a Retrofit call that exchanges
 * the code for LoginUserData. Because WxAuthCall keeps a single callback, only the most recently
 * started request receives a result.
 */
package com.dortemex.login_core.login.wechat

import com.blankj.utilcode.util.LogUtils
import com.dortemex.login_core.login.core.LoginContext
import com.dortemex.login_core.login.core.LoginResultCode
import com.dortemex.login_core.login.core.LoginStrategy
import com.dortemex.login_core.login.core.LoginType
import com.dortemex.login_core.login.core.PayContext
import com.dortemex.login_core.login.wechat.model.WxLoginRequest
import com.dortemex.login_core.login.wechat.service.WechatLoginService
import com.dortemex.login_core.throwable.LoginException
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.RetrofitClient
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The login type is passed in at construction rather than fixed, so the strategy reports whatever
 * LoginType it was built with.
 */
internal class WechatStrategy(
    strategyType: LoginType
) : LoginStrategy {
    override val loginType = strategyType
    /**
     * Created once per strategy instance and reused for every authenticate call.
     */
    private val wechatLoginService = RetrofitClient.createService(WechatLoginService::class.java)

    /**
     * 登录获取授权码
     * @return [ThirdAuthCodeResult.authCode] 微信授权码
     */
    override suspend fun gainAuthOpenId(context: LoginContext): String = suspendCancellableCoroutine { cancellableContinuation ->
        WxAuthCall.setCallBack {
            // On success authCode holds the WeChat code; on failure it carries a readable reason,
            // which is appended to the error name to form the exception message.
            if (it.success) {
                cancellableContinuation.resume(it.authCode)
            } else {
                when (it.error) {
                    // WECHAT_UN_KNOW and the else branch, which also catches INVALID_CONFIG from a
                    // failed sendReq, both end up as WechatGainAuthCodeException with no cause.
                    LoginResultCode.WECHAT_UN_KNOW -> {
                        cancellableContinuation.resumeWithException(LoginException.WechatGainAuthCodeException(it.error.name + it.authCode, null))
                    }

                    LoginResultCode.WECHAT_USER_REJECT -> cancellableContinuation.resumeWithException(LoginException.WechatUserRejectException(it.error.name + it.authCode))
                    LoginResultCode.WECHAT_USER_CANCEL -> cancellableContinuation.resumeWithException(LoginException.WechatUserCancelException(it.error.name + it.authCode))
                    LoginResultCode.WECHAT_USER_NOT_INSTALL_WECHAT -> cancellableContinuation.resumeWithException(LoginException.WechatNotInstallException(it.error.name + it.authCode))
                    else -> {
                        cancellableContinuation.resumeWithException(LoginException.WechatGainAuthCodeException(it.error.name + it.authCode, null))
                    }
                }
            }
        }
        // Called after setCallBack so that the not-installed and sendReq-false paths, which invoke
        // the callback immediately, resume this continuation.
        WxAuthCall.sendLoginRequest()
    }

    /**
     * 通过微信授权码获取登录信息 [LoginUserData]
     * @return [LoginUserData] 登录成功最终返回信息
     */
    @Throws(LoginException.WechatUnKnowException::class)
    override suspend fun authenticate(context: LoginContext): LoginUserData {
        // Exceptions from the auth-code step propagate unchanged; only the network exchange below
        // is wrapped.
        val code = gainAuthOpenId(context)
        val loginUserData = try {
            val wxLoginRequest = WxLoginRequest(context.platformInfo, context.productId, code)
            // A null data field throws NullPointerException here, which the catch treats like any
            // network or parsing failure.
            wechatLoginService.wechatLogin(wxLoginRequest).data!!
        } catch(e: Throwable) {
            LogUtils.e(e.stackTraceToString())
            // The original throwable is kept as the cause, so the logged stack trace and the
            // exception describe the same failure.
            throw LoginException.WechatUnKnowException(null, e)
        }
        LogUtils.d(loginUserData.toString())
        return loginUserData
    }

    /**
     * Resolves true only when the callback reports success, and maps failure codes exactly as
     * gainAuthOpenId does, so payment failures surface as the same exception types.
     */
    override suspend fun startPay(context: PayContext): Boolean = suspendCancellableCoroutine { cancellableContinuation ->
        WxAuthCall.setCallBack {
            LogUtils.e(it)
            if (it.success) {
                cancellableContinuation.resume(true)
            } else {
                when (it.error) {
                    LoginResultCode.WECHAT_UN_KNOW -> {
                        cancellableContinuation.resumeWithException(LoginException.WechatGainAuthCodeException(it.error.name + it.authCode, null))
                    }

                    LoginResultCode.WECHAT_USER_REJECT -> cancellableContinuation.resumeWithException(LoginException.WechatUserRejectException(it.error.name + it.authCode))
                    LoginResultCode.WECHAT_USER_CANCEL -> cancellableContinuation.resumeWithException(LoginException.WechatUserCancelException(it.error.name + it.authCode))
                    LoginResultCode.WECHAT_USER_NOT_INSTALL_WECHAT -> cancellableContinuation.resumeWithException(LoginException.WechatNotInstallException(it.error.name + it.authCode))
                    else -> {
                        cancellableContinuation.resumeWithException(LoginException.WechatGainAuthCodeException(it.error.name + it.authCode, null))
                    }
                }
            }
        }
        // Every PayContext field must be non-null; a null field throws NullPointerException before
        // any request is sent, after the callback has already been replaced.
        WxAuthCall.sendPayRequest(
            context.appId!!,
            context.partnerId!!,
            context.prepayId!!,
            context.packageVal!!,
            context.nonceStr!!,
            context.timestamp!!,
            context.sign!!
        )
    }
}
