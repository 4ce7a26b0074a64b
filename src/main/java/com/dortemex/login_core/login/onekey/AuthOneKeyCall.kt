/*
 * Runs one-key phone login through a single shared PhoneNumberAuthHelper. authInit or
 * accelerateLoginPage creates the helper once with checkListener, sets the SDK secret and starts
 * an environment check. The check's callbacks store the result in oneKeySupport and pass it to
 * checkOneKeySupportListener. requestLoginToken then either fails at once or calls getLoginToken,
 * which points the helper at a token listener, opens the auth page and afterwards hands the helper
 * back to checkListener. One of the two init methods must run before requestLoginToken or release,
 * since phoneNumberAuthHelper is lateinit.
 */
package com.dortemex.login_core.login.onekey

import android.annotation.SuppressLint
import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.dortemex.login_core.login.onekey.config.BaseUIConfig
import com.dortemex.login_core.throwable.LoginException
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.nirvana.tools.core.ComponentSdkCore

object AuthOneKeyCall {

    private val className = AuthOneKeyCall::class.java.name
    private lateinit var phoneNumberAuthHelper: PhoneNumberAuthHelper
    /**
     * Holds the last token delivered by a 600000 result and is overwritten on each later success.
     */
    private var token: String = ""
    /**
     * Raw JSON from the most recent environment-check callback, kept whether it succeeded or
     * failed.
     */
    private var tokenResult: String = ""

    /**
     * Stays a no-op until authInit sets it. accelerateLoginPage never replaces it, so its checks
     * report to whichever callback was registered last.
     */
    private var checkOneKeySupportListener: (Boolean) -> Unit = {}

    //环境检测回调
    private lateinit var checkListener: TokenResultListener


    //获取登录token回调
    private lateinit var tokenResultListener: TokenResultListener


    @SuppressLint("StaticFieldLeak")
    private var uiConfig: BaseUIConfig? = null


    /**
     * Applies uiConfig to the auth page, if one is set, then requests a token within timeout
     * milliseconds. function receives either the token or an error.
     */
    private fun getLoginToken(timeout: Int, function: (String?, Throwable?) -> Unit) {
        uiConfig?.configAuthPage()
        tokenResultListener = object : TokenResultListener {
            override fun onTokenSuccess(ret: String) {
                try {
                    val tokenRet = TokenRet.fromJson(ret)
                    val isSuccess = "600001" == tokenRet.code
                    // Only code 600000 hands a token to function. Any other code arriving in
                    // onTokenSuccess leaves function uncalled and the page open.
                    val success = "600000" == tokenRet.code
                    if (success) {
                        token = tokenRet.token
                        phoneNumberAuthHelper.quitLoginPage()
                        // Gives the helper back to checkListener so later environment checks
                        // report support again.
                        phoneNumberAuthHelper.setAuthListener(checkListener);
                        function.invoke(token, null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onTokenFailed(ret: String) {
                // A parse error inside runCatching is swallowed, so the base message is still sent
                // without the SDK text.
                var errorMsg = "登录失败"
                runCatching {
                    val tokenRet = TokenRet.fromJson(ret)
                    LogUtils.e(ret)
                    // For these three codes the SDK message is not appended to the error.
                    if (tokenRet?.code != "600002" && tokenRet?.code != "600015" && tokenRet?.code != "700000") {
                        var msg = tokenRet?.msg ?: ""
                        errorMsg += msg
                    }
                }
                // A token failure also clears oneKeySupport. Later requestLoginToken calls then
                // fail at once until a new check succeeds.
                function.invoke(null, LoginException.OneKeyTokenException(errorMsg))
                setOneKeySupport(false)
                checkOneKeySupportListener.invoke(false)
                phoneNumberAuthHelper.hideLoginLoading()
                phoneNumberAuthHelper.setAuthListener(checkListener)
                phoneNumberAuthHelper.quitLoginPage()
            }
        }
        //接入一键登录的时候使用
        phoneNumberAuthHelper.setAuthListener(tokenResultListener)
        //是否横屏
        phoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true)
        phoneNumberAuthHelper.getLoginToken(ComponentSdkCore.getApplicationContext(), timeout);
    }

    /**
     * Asks the SDK to prepare the login page within timeout milliseconds. A failure is only logged
     * and does not change oneKeySupport.
     */
    private fun preloadLoginPage(timeout: Int) {
        phoneNumberAuthHelper.accelerateLoginPage(timeout, object : PreLoginResultListener {
            override fun onTokenSuccess(vendor: String?) {}

            override fun onTokenFailed(vendor: String?, ret: String?) {
                LogUtils.e(ret)
            }
        })
    }

    /**
     * Sets up and checks the environment like authInit, but attaches no uiConfig and no support
     * callback. timeout is used only for the preload.
     */
    fun accelerateLoginPage(context: Context, oneKeySecret: String, timeout: Int = 5000) {
        // The helper and listener are built only on the first call. The listener captures timeout
        // then, so a later call with timeout 3000 still preloads with the first call's value.
        if (!::checkListener.isInitialized || !::phoneNumberAuthHelper.isInitialized) {
            //初始化一键登录 判断当前环境是否支持当前网络的一键登录功能
            checkListener = object : TokenResultListener {
                override fun onTokenFailed(good: String) {
                    tokenResult = good
                    setOneKeySupport(false)
                    checkOneKeySupportListener.invoke(false)
                }

                override fun onTokenSuccess(good: String) {
                    tokenResult = good
                    try {
                        setOneKeySupport(true)
                        val tokenRet = TokenRet.fromJson(good)
                        val isSuccess = "600024" == tokenRet.code
                        if (isSuccess) {
                            // On code 600024 the login page is preloaded.
                            preloadLoginPage(timeout)
                        }
                        checkOneKeySupportListener.invoke(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            phoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(
                context.applicationContext, checkListener
            )
            phoneNumberAuthHelper.userControlAuthPageCancel()
            phoneNumberAuthHelper.closeAuthPageReturnBack(true)
            //关闭通讯以及回调日志
            phoneNumberAuthHelper.reporter.loggerEnable = false
        }
        //设置SDK密钥
        phoneNumberAuthHelper.setAuthSDKInfo(oneKeySecret)
        //校验当前环境是否支持校验功能
        phoneNumberAuthHelper.checkEnvAvailable(2)
    }

    /**
     * Registers isOneKeySupport, builds the helper once, attaches uiConfig to it, then starts an
     * environment check whose result arrives asynchronously.
     */
    fun authInit(
        context: Context,
        oneKeySecret: String,
        uiConfig: BaseUIConfig?,
        isOneKeySupport: (Boolean) -> Unit
    ) {
        checkOneKeySupportListener = isOneKeySupport
        if (!::checkListener.isInitialized || !::phoneNumberAuthHelper.isInitialized) {
            //初始化一键登录 判断当前环境是否支持当前网络的一键登录功能
            checkListener = object : TokenResultListener {
                override fun onTokenFailed(good: String) {
                    tokenResult = good
                    setOneKeySupport(false)
                    checkOneKeySupportListener.invoke(false)
                }

                override fun onTokenSuccess(good: String) {
                    tokenResult = good
                    try {
                        setOneKeySupport(true)
                        val tokenRet = TokenRet.fromJson(good)
                        val isSuccess = "600024" == tokenRet.code
                        if (isSuccess) {
                            preloadLoginPage(5000)
                        }
                        checkOneKeySupportListener.invoke(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            phoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(
                context.applicationContext,
                checkListener
            )
            //关闭通讯以及回调日志
            phoneNumberAuthHelper.reporter.loggerEnable = false
            phoneNumberAuthHelper.userControlAuthPageCancel()
            phoneNumberAuthHelper.closeAuthPageReturnBack(true)
        }

        // Each call replaces uiConfig, and the new config gets the shared helper.
        this.uiConfig = uiConfig
        this.uiConfig?.mAuthHelper = phoneNumberAuthHelper
        //设置SDK密钥
        phoneNumberAuthHelper.setAuthSDKInfo(oneKeySecret)
        //校验当前环境是否支持校验功能
        phoneNumberAuthHelper.checkEnvAvailable(2)
        // If an earlier check already set support, the caller hears true now. The new check may
        // invoke the callback a second time.
        if (oneKeySupport) {
            isOneKeySupport(true)
        }
    }

    /**
     * Closes the privacy and auth pages and drops uiConfig. The helper and listeners stay, so a
     * later init reuses them.
     */
    fun release() {
        //关闭隐私协议页
        phoneNumberAuthHelper.quitPrivacyPage()
        //关闭授权页
        phoneNumberAuthHelper.quitLoginPage()
        uiConfig = null
    }


    @Volatile
    private var oneKeySupport: Boolean = false

    fun isOneKeySupport() = oneKeySupport

    /**
     * Uses a fixed 5000 ms timeout. When one-key is unsupported it reports an error without
     * touching the SDK.
     */
    fun requestLoginToken(onResult: (String?, Throwable?) -> Unit) {
        if (oneKeySupport) {
            getLoginToken(5000) { token, error ->
                onResult(token, error)
            }
        } else {
            onResult(null, LoginException.OneKeyNotAvailableException("请使用其他登录方式"))
        }
    }

    /**
     * Both check listeners and the token-failure path write support through here.
     */
    fun setOneKeySupport(it: Boolean) {
        oneKeySupport = it
    }
}
