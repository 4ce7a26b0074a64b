/*
 * Receives WeChat SDK callbacks for payment and reports the outcome through
 * WxAuthCall.sendCallback as a ThirdAuthCodeResult. The IWXAPI is built in onCreate and fed each
 * incoming intent, so results arrive in onResp. Only responses of the pay command type produce a
 * callback: success carries no code, cancel maps to WECHAT_USER_REJECT_PAY, and any other error
 * maps to WECHAT_UN_KNOW with the SDK's error text. Requests close the page at once, and every
 * response closes it after a short delay.
 */
package com.dortemex.login_core.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dortemex.login_core.login.core.LoginResultCode
import com.dortemex.login_core.login.core.ThirdAuthCodeResult
import com.dortemex.login_core.login.wechat.WxAuthCall
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, WxAuthCall.wechatAppId, false);
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            setIntent(it)
            // Skips handling when onCreate has not yet assigned the lateinit api.
            if (::api.isInitialized) {
                api.handleIntent(it, this)
            }
        }
    }

    override fun onReq(req: BaseReq?) {
        // 收到请求时直接关闭页面
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        /**用于接听微信支付结果回调*/
        resp?.let {
            // Responses of any other type send no callback, but the page still closes below.
            if (it.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                when (it.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        //支付成功
                        WxAuthCall.sendCallback(
                            ThirdAuthCodeResult(
                                true,
                                "",
                                LoginResultCode.SUCCESS
                            )
                        )
                    }

                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        //支付取消
                        WxAuthCall.sendCallback(
                            ThirdAuthCodeResult(
                                false,
                                "",
                                LoginResultCode.WECHAT_USER_REJECT_PAY
                            )
                        )
                    }

                    else -> {
                        // resp is already non-null inside let, so this is errStr or an empty
                        // string.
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
