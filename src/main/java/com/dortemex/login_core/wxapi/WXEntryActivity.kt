/*
 * Receives WeChat SDK callbacks for login and turns each response into a ThirdAuthCodeResult
 * passed to WxAuthCall.sendCallback. onCreate builds the IWXAPI and hands it the launching intent,
 * and onNewIntent does the same for later intents, so the SDK calls back into onReq or onResp on
 * this activity. A request closes the page at once. A response maps its error code to a success
 * flag, a code or message, and a LoginResultCode, then closes the page after a short delay.
 */
package com.dortemex.login_core.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.LogUtils
import com.dortemex.login_core.login.core.LoginResultCode
import com.dortemex.login_core.login.core.ThirdAuthCodeResult
import com.dortemex.login_core.login.wechat.WxAuthCall
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The app id is read from WxAuthCall; handleIntent then dispatches the intent to onReq or
        // onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, WxAuthCall.wechatAppId, false);
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        LogUtils.e(intent)
        super.onNewIntent(intent)
        intent?.let {
            setIntent(it)
            // api is lateinit, so this check stops a new intent from reaching it before onCreate
            // has assigned it.
            if (::api.isInitialized) {
                api.handleIntent(it, this)
            }
        }

    }

    override fun onReq(req: BaseReq?) {
        // 收到请求时直接关闭页面
        LogUtils.e(req)
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        /***判断是微信登录后的 */
        LogUtils.e(resp)
        // A null resp gives a null errCode, so it falls into the else branch and reports
        // WECHAT_UN_KNOW with an empty message.
        when (resp?.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                resp.let {
                    // Only on success does the result carry the authorization code from the
                    // SendAuth response.
                    val code =
                        (resp as SendAuth.Resp).code
                    WxAuthCall.sendCallback(
                        ThirdAuthCodeResult(
                            true,
                            code,
                            LoginResultCode.SUCCESS
                        )
                    )
                }

            }

            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                //这里要把错误结果告诉登陆请求接口
                WxAuthCall.sendCallback(
                    ThirdAuthCodeResult(
                        false,
                        "",
                        LoginResultCode.WECHAT_USER_CANCEL
                    )
                )
            }

            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                //如果用户在微信客户端点击拒绝，将不会获取到code
                //这里要把错误结果告诉登陆请求接口
                LogUtils.e("LoginSDK","微信登录SDK-WXEntryActivity-onResp-result: 用户拒绝授权")
                WxAuthCall.sendCallback(
                    ThirdAuthCodeResult(
                        false,
                        "",
                        LoginResultCode.WECHAT_USER_REJECT
                    )
                )
            }

            else -> {
                // errStr may be null, so the message falls back to an empty string.
                val message = resp?.errStr ?: ""
                WxAuthCall.sendCallback(
                    ThirdAuthCodeResult(
                        false,
                        message,
                        LoginResultCode.WECHAT_UN_KNOW
                    )
                )
            }
        }
        // 稍作延迟后关闭页面
        window?.decorView?.postDelayed(
            {
                finish()
            }, 20
        )
    }
}
