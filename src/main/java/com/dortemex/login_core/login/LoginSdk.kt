/*
 * Acts as the single entry point for login and payment across the one-key, WeChat and Alipay
 * channels, keeping one flag that gates every request. The first access to the object registers
 * one strategy per LoginType in LoginHandlerFactory, and initialize then sets up each platform
 * with values from LoginConfig. getAuthOpenId, startLogin and startPay each check the flag, launch
 * in the caller's coroutine scope, look up the handler by loginType and report the outcome through
 * the caller's callback. release clears the flag and frees WeChat and one-key, so initialize must
 * run again before further requests.
 */
package com.dortemex.login_core.login

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.dortemex.login_core.login.aliauth.AliAuthStrategy
import com.dortemex.login_core.login.core.LoginContext
import com.dortemex.login_core.login.core.LoginHandlerFactory
import com.dortemex.login_core.login.core.LoginResultCode.AUTH_FAILED
import com.dortemex.login_core.login.core.LoginResultCode.SDK_INIT_NOT_COMPLETED_OR_FAILED
import com.dortemex.login_core.login.core.LoginResultCode.UN_KNOW
import com.dortemex.login_core.login.core.LoginType
import com.dortemex.login_core.login.core.PayContext
import com.dortemex.login_core.login.onekey.AuthOneKeyCall
import com.dortemex.login_core.login.onekey.AuthOneKeyStrategy
import com.dortemex.login_core.login.wechat.WechatStrategy
import com.dortemex.login_core.login.wechat.WxAuthCall
import com.dortemex.login_core.throwable.LoginException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 登录SDK 统一入口
 */
object LoginSdk {

    const val TAG = "LoginSDK"
    /**
     * Set at the very start of initialize, before any platform setup runs, and cleared only by
     * release.
     */
    private var initialized = false
    private lateinit var appContext: Context

    /**
     * Runs once, on first access to the object, so the handlers are already registered by the time
     * initialize or any request looks them up.
     */
    init {
        //注册登录方式与具体的登录的实现类
        with(LoginHandlerFactory) {
            registerHandler(AuthOneKeyStrategy(LoginType.AUTH_ONE_KEY))
            registerHandler(WechatStrategy(LoginType.WE_CHAT_AUTH))
            registerHandler(AliAuthStrategy(LoginType.ALI_AUTH))
        }
    }

    /**
     * 初始化
     */
    fun initialize(
        context: Context,
        config: LoginConfig,
        isOneKeySupport: (isSupport: Boolean) -> Unit = {}
    ) {
        initialized = true
        appContext = context.applicationContext
        //对wechat进行初始化
        registerWxApi(context, config.weChatAppId)
        //对AliAuth进行初始化
        (LoginHandlerFactory.getHandler(LoginType.ALI_AUTH) as? AliAuthStrategy)
            ?.apply {
                // The `as?` cast skips Alipay setup if the handler under ALI_AUTH is not an
                // AliAuthStrategy; the auth info is set before the SDK is initialized.
                setAuthInfo(config.aliApiName)
                initSdk(context, config.aliApiId)
            }
        //对于authOneKey的进行相关的初始化操作
        config.uiConfig?.let {
            AuthOneKeyCall.authInit(context, config.oneKeyAppSecretInfo, it, isOneKeySupport)
        }
    }

    /**
     * Starts one-key setup with no UI config and a no-op support callback, and does not read or
     * set the initialized flag.
     */
    fun preLoadAuthOneKey(context: Context, oneKeySecret: String) {
        AuthOneKeyCall.authInit(context, oneKeySecret, null, {})
    }

    /**
     * 获取openID
     */
    fun getAuthOpenId(
        authContext: LoginContext,
        callback: ILoginGainAuthCode?,
    ) {
        // Because the flag is false here, the release call returns at once, and the failure
        // callback runs synchronously on the caller's thread before any coroutine starts.
        if (!initialized) {
            release(authContext.activity)
            callback?.onFailure(
                SDK_INIT_NOT_COMPLETED_OR_FAILED.code,
                SDK_INIT_NOT_COMPLETED_OR_FAILED.description,
                LoginException.SDKNotInitException(SDK_INIT_NOT_COMPLETED_OR_FAILED.description)
            )
            return
        }

        authContext.coroutineScope.launch {
            runCatching {
                val handler = LoginHandlerFactory.getHandler(authContext.loginType)
                if (handler == null) {
                    callback?.onFailure(
                        AUTH_FAILED.code,
                        AUTH_FAILED.description,
                        LoginException.SDKLoginFailedException(AUTH_FAILED.description)
                    )
                }
                // The `!!` turns a null open ID into a NullPointerException, so a null result
                // reaches onFailure instead of onSuccess.
                handler?.gainAuthOpenId(authContext)!!
            }.onFailure { throwable ->
                LogUtils.e(throwable.stackTraceToString())
                // A handler can pass its own error code as the exception message: a message of
                // "1005" yields code 1005, while "timeout" or a null message falls back to
                // UN_KNOW.code; a null message is also reported as the text "null".
                callback?.onFailure(
                    kotlin.runCatching { throwable.message!!.toInt() }
                        .getOrDefault(UN_KNOW.code),
                    throwable.message.toString(),
                    LoginException.SDKLoginFailedException(
                        throwable.message ?: UN_KNOW.description
                    )
                )
            }.map {
                // map runs only when the block succeeded, handing the open ID to onSuccess
                // together with the login type.
                callback?.onSuccess(it, authContext.loginType)
            }
        }
    }

    /**
     * 开始登录   拉起支付宝/拉起微信/一键登录
     */
    fun startLogin(authContext: LoginContext, callback: LoginCallback?) {
        if (!initialized) {
            release(authContext.activity)
            callback?.onFailure(
                SDK_INIT_NOT_COMPLETED_OR_FAILED.code,
                SDK_INIT_NOT_COMPLETED_OR_FAILED.description,
                LoginException.SDKNotInitException(SDK_INIT_NOT_COMPLETED_OR_FAILED.description)
            )
            return
        }
        authContext.coroutineScope.launch {
            runCatching {
                val handler = LoginHandlerFactory.getHandler(authContext.loginType)
                if (handler == null) {
                    // Only this missing-handler failure is switched to Main; other callbacks run
                    // on whatever dispatcher the caller's scope uses.
                    withContext(Dispatchers.Main) {
                        callback?.onFailure(
                            AUTH_FAILED.code,
                            AUTH_FAILED.description,
                            LoginException.SDKLoginFailedException(AUTH_FAILED.description)
                        )
                    }
                }
                handler?.authenticate(authContext)?.let {
                    // The token is passed separately, and the whole authentication result is
                    // passed as the third argument.
                    callback?.onSuccess(it.token, authContext.loginType, it)
                }
            }.onFailure { throwable ->
                LogUtils.e(throwable.stackTraceToString())
                // Uses the same code-parsing rule as getAuthOpenId.
                callback?.onFailure(
                    kotlin.runCatching { throwable.message!!.toInt() }
                        .getOrDefault(UN_KNOW.code),
                    throwable.message.toString(),
                    LoginException.SDKLoginFailedException(
                        throwable.message ?: UN_KNOW.description
                    )
                )
            }
        }
    }

    /**
     * 开始支付
     */
    fun startPay(
        authContext: PayContext,
        callback: IPayResultCallback,
    ) {
        if (!initialized) {
            release(authContext.activity)
            callback.onFailure(
                SDK_INIT_NOT_COMPLETED_OR_FAILED.code,
                SDK_INIT_NOT_COMPLETED_OR_FAILED.description,
                LoginException.SDKNotInitException(SDK_INIT_NOT_COMPLETED_OR_FAILED.description)
            )
            return
        }
        authContext.coroutineScope.launch {
            runCatching {
                val handler = LoginHandlerFactory.getHandler(authContext.loginType)
                if (handler == null) {
                    withContext(Dispatchers.Main) {
                        callback.onFailure(
                            AUTH_FAILED.code,
                            AUTH_FAILED.description,
                            LoginException.SDKLoginFailedException(AUTH_FAILED.description)
                        )
                    }
                }
                // The pay result goes to onLoginResult; a thrown exception is reported through
                // onFailure below, using the same message-to-code rule.
                handler?.startPay(authContext)?.let {
                    callback.onLoginResult(it, authContext.loginType)
                }
            }.onFailure { throwable ->
                LogUtils.e(throwable.stackTraceToString())
                callback.onFailure(
                    kotlin.runCatching { throwable.message!!.toInt() }
                        .getOrDefault(UN_KNOW.code),
                    throwable.message.toString(),
                    LoginException.SDKLoginFailedException(
                        throwable.message ?: UN_KNOW.description
                    )
                )
            }
        }
    }

    /**
     * Can be called repeatedly: after the first call clears the flag, later calls return early.
     * The Alipay handler is not released here.
     */
    fun release(context: Context) {
        if (!initialized) {
            return
        }
        initialized = false
        unregisterWxApi(context)
        AuthOneKeyCall.release()
    }

    /**
     * Can also be called on its own to re-register WeChat, and it leaves the initialized flag
     * unchanged.
     */
    fun registerWxApi(context: Context, wechatAppId: String) {
        //初始化微信
        WxAuthCall.init(context, wechatAppId)
    }

    private fun unregisterWxApi(context: Context) {
        //释放微信
        WxAuthCall.release(context)
    }


}
