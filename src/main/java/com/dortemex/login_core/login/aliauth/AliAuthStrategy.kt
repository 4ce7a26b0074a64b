/*
 * Handles Alipay authorization login and Alipay payment for the LoginType given at construction.
 * Before authenticate is called, initSdk registers the app and setAuthInfo stores the auth string.
 * authenticate first calls gainAuthOpenId, which runs the SDK's AuthTask and extracts an auth
 * code. It then posts that code, with the context's platform info and product id, to the backend
 * through a Retrofit service. startPay works on its own: it runs PayTask and returns true only for
 * one status string. Failures are thrown as LoginException subtypes.
 */
package com.dortemex.login_core.login.aliauth

import android.app.Activity
import android.content.Context
import com.alipay.sdk.app.AlipayApi
import com.alipay.sdk.app.AuthTask
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.dortemex.login_core.login.aliauth.model.AliLoginRequest
import com.dortemex.login_core.login.aliauth.service.AliAuthService
import com.dortemex.login_core.login.aliauth.tool.AliAuthResult
import com.dortemex.login_core.login.aliauth.tool.PayResult
import com.dortemex.login_core.login.core.LoginContext
import com.dortemex.login_core.login.core.LoginStrategy
import com.dortemex.login_core.login.core.LoginType
import com.dortemex.login_core.login.core.PayContext
import com.dortemex.login_core.throwable.LoginException
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 支付宝登录策略实现
 */
class AliAuthStrategy(
    private val strategyType: LoginType
) : LoginStrategy {
    /**
     * Stays null until setAuthInfo is called, and gainAuthOpenId throws while it is null.
     */
    private var authInfo: String? = null
    // 创建支付宝登录接口服务
    private val aliAuthService = RetrofitClient.createService(AliAuthService::class.java)
    override val loginType: LoginType
        get() = strategyType

    /**
     * 默认调用apv2的支付登录
     * @param context LoginContext
     * @return LoginUserData
     */
    override suspend fun authenticate(context: LoginContext): LoginUserData? {

        // This call sits outside the try, so its own exception types reach the caller instead of
        // being wrapped as AliLoginException.
        val authCode = gainAuthOpenId(context)
        // Any throwable from building or sending the request is rethrown as AliLoginException,
        // with the stack trace text in its message.
        val response = try {
            val loginRequest = AliLoginRequest(context.platformInfo, context.productId, authCode)
            aliAuthService.login(loginRequest)
        } catch (e: Throwable) {
            throw LoginException.AliLoginException("支付宝支付登录失败" + e.stackTraceToString())
        }
        // A nonzero backend code is reported as "code:msg".
        if (response.code != 0) {
            throw LoginException.AliLoginException("${response.code}:${response.msg}")
        }
        return response.data!!
    }

    override suspend fun gainAuthOpenId(context: LoginContext): String {
        // The checks run in order: auth info first, then the activity type. The SDK is called only
        // if both pass.
        if (authInfo==null) {
            throw LoginException.AliAuthCodeException("支付宝登录初始化参数为null，请查看初始化时返回值是否正确")
        }
        if (context.activity !is Activity) {
            throw LoginException.AliContextMustActivityException("支付宝支付登录SDK文档，要求传入的context必须是Activity")
        }
        val aliAuthResult = AliAuthResult(aliAuthV2(context.activity, authInfo!!), true)
        // If the parsed result has no authCode, it becomes AliResultNoAuthCodeException with a
        // fixed message.
        return aliAuthResult.authCode ?: throw LoginException.AliResultNoAuthCodeException("AliAuth_USER_CANCEL")
    }


    /**
     * 支付
     * @param context PayContext
     */
    override suspend fun startPay(context: PayContext): Boolean {
        return withContext(Dispatchers.Default) {
            // payV2 blocks, so it runs on Dispatchers.Default, and the suspended caller resumes
            // with the boolean.
            val result = PayTask(context.activity).payV2(context.orderInfo.toString(), true)
            val payResult = PayResult(result)
            LogUtils.e(result)
            LogUtils.e(payResult)
            payResult.parse()
            val resultStatus = payResult.resultStatus
            LogUtils.e(resultStatus)
            // 状态码为 9000 时视为支付成功
            return@withContext resultStatus == "9000"
        }


    }

    /**
     * 设置授权信息
     * @param authInfo 授权信息
     */
    fun setAuthInfo(authInfo: String) {
        this.authInfo = authInfo
    }

    /**
     * 初始化SDK
     * @param context 上下文
     * @param appId 支付宝API_ID
     */
    fun initSdk(context: Context, appId: String) {
        AlipayApi.registerApp(context, appId)
    }

    /**
     * 支付宝支付登录-V2
     * @param activity Activity
     * @param authInfo 授权信息
     * @return Map<String, String> 授权结果
     */
    private suspend fun aliAuthV2(activity: Activity, authInfo: String): Map<String, String> {
        // authV2 blocks until the Alipay flow returns, so it runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            LogUtils.e("LoginSDK", "支付宝登录-AliAuthChain-aliAuthV2 授权 , authInfo= $authInfo")
            val authTask = AuthTask(activity)
            val result = authTask.authV2(authInfo, true)
            // 授权结果中含有授权码，不写入日志
            LogUtils.e("LoginSDK", "支付宝登录-AliAuthChain-aliAuthV2 授权完成")
            return@withContext result
        }
    }


}
