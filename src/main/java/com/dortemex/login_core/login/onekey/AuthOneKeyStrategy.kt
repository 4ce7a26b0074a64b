/*
 * Logs in with a one-key login token from the AuthOneKeyCall callback, which is exchanged with the
 * backend for user data. authenticate gets the token before any network request, then posts it
 * with the context's platformInfo through a Retrofit service created once per instance. Any
 * failure of that exchange is rethrown as OneKeyGetUserDataException. Payment is unsupported.
 */
package com.dortemex.login_core.login.onekey

import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.dortemex.login_core.login.core.LoginContext
import com.dortemex.login_core.login.core.LoginStrategy
import com.dortemex.login_core.login.core.LoginType
import com.dortemex.login_core.login.core.PayContext
import com.dortemex.login_core.login.onekey.model.OneKeyLoginRequest
import com.dortemex.login_core.login.onekey.service.AuthOneKeyService
import com.dortemex.login_core.throwable.LoginException
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.RetrofitClient
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The caller supplies the login type, and loginType returns it unchanged.
 */
class AuthOneKeyStrategy(private val strategyType: LoginType) : LoginStrategy {

    private val authService = RetrofitClient.createService(AuthOneKeyService::class.java)

    override val loginType: LoginType
        get() = strategyType

    override suspend fun authenticate(context: LoginContext): LoginUserData {
        LogUtils.e("LoginSdk 阿里一键登录SDK认证 authenticate method is call")
        // This call sits outside the try block, so token errors reach the caller as thrown rather
        // than wrapped.
        val token = gainAuthOpenId(context)
        try {
            val res = authService.getUserData(
                OneKeyLoginRequest(
                    token,
                    context.platformInfo
                )
            )
            // If data is null, !! throws here, and the catch turns that into
            // OneKeyGetUserDataException.
            return res.data!!
        } catch (e: Throwable) {
            LogUtils.e(e.stackTraceToString())
            throw LoginException.OneKeyGetUserDataException(e.stackTraceToString())
        }

    }

    override suspend fun gainAuthOpenId(context: LoginContext): String {
        // Bridges the SDK's token callback into a suspending call
        val token = suspendCancellableCoroutine<String> {
            AuthOneKeyCall.requestLoginToken(onResult = { token, throwable ->
                if (token != null) {
                    it.resume(token)
                } else {
                    // If the callback gives neither a token nor a throwable, !! throws instead.
                    it.resumeWithException(throwable!!)
                }
            })
        }

        // An empty token passes the callback's null check, so it is rejected here.
        if (TextUtils.isEmpty(token)) {
            throw LoginException.OneKeyTokenException("获取的token为空")
        }
        return token
    }

    override suspend fun startPay(context: PayContext): Boolean {
        throw RuntimeException("not support")
    }
}
