/*
 * Holds the WeChat Open SDK as process-wide singleton state. init creates and registers the
 * IWXAPI, records whether WeChat is installed and listens for the SDK refresh broadcast to update
 * both; release undoes these steps. Login and pay requests go through the same API, and results
 * return through one stored callback. That callback is fired here for local failures, or through
 * sendCallback once the entry activities deliver the SDK response. init must run before
 * sendLoginRequest, because wxAPI is read there without an initialization check.
 */
package com.dortemex.login_core.login.wechat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.blankj.utilcode.util.LogUtils
import com.dortemex.login_core.login.core.LoginResultCode
import com.dortemex.login_core.login.core.ThirdAuthCodeResult
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WxAuthCall {
    /**
     * Reading this before init throws UninitializedPropertyAccessException; only sendPayRequest
     * checks for that.
     */
    private lateinit var wxAPI: IWXAPI
    lateinit var wechatAppId: String
    /**
     * Starts as true, so before init sendLoginRequest goes on to use wxAPI instead of reporting
     * that WeChat is missing.
     */
    private var wechatInstalled = true
    /**
     * The default is a no-op, so results that arrive before any setCallBack are dropped.
     */
    var weChatLoginCallBack: (ThirdAuthCodeResult) -> Unit = {}
    private val wechatBoardCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Re-registering on each refresh broadcast and re-reading the install state keeps the
            // flag current if WeChat is installed or removed while the app runs.
            wxAPI.registerApp(wechatAppId)
            wechatInstalled = wxAPI.isWXAppInstalled
        }
    }

    private fun registerRefreshReceiver(context: Context) {
        val intentFilter = IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP)
        // The overload that takes receiver flags exists only from API 33, so older versions use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            context.applicationContext.registerReceiver(wechatBoardCastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.applicationContext.registerReceiver(wechatBoardCastReceiver, intentFilter)
        }
    }

    fun setCallBack(callBack: (ThirdAuthCodeResult) -> Unit) {
        // Replaces any earlier callback, so only one pending request can be answered at a time.
        this.weChatLoginCallBack = callBack
    }

    /**
     * Hands a result from WXEntryActivity / WXPayEntryActivity to the callback set last.
     */
    fun sendCallback(result: ThirdAuthCodeResult) {
        weChatLoginCallBack.invoke(result)
    }

    private fun unregisterRefreshReceiver(context: Context) {
        // Uses the application context, as registration does, so the same receiver is removed
        // whichever Context the caller passes.
        context.applicationContext.unregisterReceiver(wechatBoardCastReceiver)
    }

    fun init(
        context: Context,
        wechatAppId: String,
    ) {
        this.wechatAppId = wechatAppId
        this.wxAPI = WXAPIFactory.createWXAPI(context, wechatAppId, true)
        this.wxAPI.registerApp(wechatAppId)
        this.wechatInstalled = wxAPI.isWXAppInstalled
        registerRefreshReceiver(context)
    }

    fun release(context: Context) {
        // Clearing the install flag makes a later sendLoginRequest report
        // WECHAT_USER_NOT_INSTALL_WECHAT instead of using the detached API.
        this.wechatAppId = ""
        this.wxAPI.unregisterApp()
        this.wxAPI.detach()
        this.wechatInstalled = false
        unregisterRefreshReceiver(context)
    }

    /**
     * Failures found here are reported synchronously through the callback; a successful dispatch
     * is answered later through sendCallback.
     */
    fun sendLoginRequest() {
        LogUtils.e("LoginSDK", "微信登录方法调用")
        if (!wechatInstalled) {
            weChatLoginCallBack.invoke(
                ThirdAuthCodeResult(
                    success = false,
                    error = LoginResultCode.WECHAT_USER_NOT_INSTALL_WECHAT,
                    authCode = "微信未安装"
                )
            )
        } else {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "com_example_app_wechat_login"
            val result = wxAPI.sendReq(req)
            // A false return means the SDK did not dispatch the request, which is reported as
            // INVALID_CONFIG.
            if (!result) {
                weChatLoginCallBack.invoke(
                    ThirdAuthCodeResult(
                        success = false,
                        error = LoginResultCode.INVALID_CONFIG,
                        authCode = "微信校验错误"
                    )
                )
            }
        }
    }

    fun sendPayRequest(
        appid: String,
        partnerId: String,
        prepayId: String,
        packageVal: String,
        nonceStr: String,
        timestamp: String,
        sign: String
    ) {
        // Skip silently when init has not been called yet
        if (::wxAPI.isInitialized) {
            // Runs only after init; before it, the method returns without invoking any callback.
            val req = PayReq()
            req.appId = appid
            req.partnerId = partnerId
            req.prepayId = prepayId
            req.packageValue = packageVal
            req.nonceStr = nonceStr
            req.timeStamp = timestamp
            req.sign = sign
            val result = wxAPI.sendReq(req)
            // As with login, a failed dispatch is reported immediately as INVALID_CONFIG through
            // the same shared callback.
            if (!result) {
                weChatLoginCallBack.invoke(
                    ThirdAuthCodeResult(
                        success = false,
                        error = LoginResultCode.INVALID_CONFIG,
                        authCode = "微信校验错误"
                    )
                )
            }
        }
    }
}
