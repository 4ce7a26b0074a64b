/*
 * Subclasses build the auth page in configAuthPage from mActivity and mAuthHelper; reading
 * mAuthHelper before it is set throws.
 */
package com.dortemex.login_core.login.onekey.config

import androidx.fragment.app.FragmentActivity
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper

/**
 * 一键登录授权页的UI配置；mAuthHelper 由 AuthOneKeyCall.authInit 设入，拉起授权页前调用 configAuthPage
 */
abstract class BaseUIConfig(activity: FragmentActivity) {

    protected val mActivity: FragmentActivity = activity

    lateinit var mAuthHelper: PhoneNumberAuthHelper

    abstract fun configAuthPage()
}
