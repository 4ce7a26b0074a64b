/*
 * Holds the settings and optional UI config used by the login and payment flows, and is filled in
 * through a small DSL. create runs the caller's block on a new Builder and returns that builder's
 * config object itself. Each with-call writes into that same instance and returns the builder, so
 * calls can be chained. Nothing is validated, and any field left unset keeps its empty-string or
 * null default. The fields are public vars, so the returned object can still be changed after
 * creation.
 */
package com.dortemex.login_core.login

import com.dortemex.login_core.login.onekey.config.BaseUIConfig

/**
 * 登录配置类，用于存储登录所需的各种参数
 */
class LoginConfig private constructor(
    // 微信相关配置
    var weChatAppId: String = "",           // 微信开放平台的AppID

    // QQ相关配置
    var qqAppId: String = "",               // QQ互联AppID
    var qqAppKey: String = "",              // QQ互联AppKey

    // 服务器配置
    var serverUrl: String = "",             // 服务器API地址

    // 隐私相关配置
    var userAgreementUrl: String = "",      // 用户协议URL
    var privacyPolicyUrl: String = "",      // 隐私政策URL

    // 一键登录配置
    var oneKeyAppSecretInfo: String = "", // 一键登录appSecret
    var aliApiName: String = "",             // 支付宝API名称
    var aliApiId: String = "",                // 支付宝API ID

    // UI配置属性
    var uiConfig: BaseUIConfig? = null
) {
    /**
     * The constructor is private, so code outside this class can only get an instance through
     * create or a Builder.
     */
    companion object {
        /**
         * 创建配置对象的工厂方法
         * @param block DSL构建块
         */
        fun create(block: Builder.() -> Unit): LoginConfig {
            // apply runs the block with the builder as receiver and then returns the builder, so
            // peekConfig returns the very object the block changed. For example, create {
            // withServerUrl("x") } gives a config whose serverUrl is "x" and whose other strings
            // are "".
            return Builder().apply(block).peekConfig()
        }
    }

    /**
     * 构建者类，用于链式构建LoginConfig对象
     */
    class Builder {

        /**
         * Each Builder owns one config built with all defaults, and every setter writes into it.
         * If a setter is called twice, the last value wins.
         */
        var config: LoginConfig = LoginConfig()

        /**
         * Returns the live instance, not a copy, so later builder calls still change a config that
         * was already handed out.
         */
        fun peekConfig(): LoginConfig {
            return config
        }
        /**
         * 设置微信AppID
         * @param str 微信开放平台的AppID
         */
        fun withWeChatAppId(str: String): Builder {
            config.weChatAppId = str
            return this
        }

        /**
         * 设置QQ AppID
         * @param str QQ互联AppID
         */
        fun withQqAppId(str: String): Builder {
            config.qqAppId = str
            return this
        }

        /**
         * 设置QQ AppKey
         * @param str QQ互联AppKey
         */
        fun withQqAppKey(str: String): Builder {
            config.qqAppKey = str
            return this
        }

        /**
         * 设置服务器地址
         * @param str 服务器API地址
         */
        fun withServerUrl(str: String): Builder {
            config.serverUrl = str
            return this
        }

        /**
         * 设置用户协议地址
         * @param str 用户协议URL
         */
        fun withUserAgreementUrl(str: String): Builder {
            config.userAgreementUrl = str
            return this
        }

        /**
         * 设置隐私政策地址
         * @param str 隐私政策URL
         */
        fun withPrivacyPolicyUrl(str: String): Builder {
            config.privacyPolicyUrl = str
            return this
        }


        /**
         * 设置一键登录appSecret
         * @param str 一键登录appSecret
         */
        fun withOneKeyAppSecretInfo(str: String): Builder {
            config.oneKeyAppSecretInfo = str
            return this
        }

        /**
         * 设置支付宝API名称
         * @param str 支付宝API名称
         */
        fun withAliApiName(str: String): Builder {
            config.aliApiName = str
            return this
        }

        /**
         * 设置支付宝API ID
         * @param str 支付宝API ID
         */
        fun withAliApiId(str: String): Builder {
            config.aliApiId = str
            return this
        }


        /**
         * 设置UI配置
         * @param uiConfig UI配置
         */
        fun withUiConfig(uiConfig: BaseUIConfig): Builder {
            // uiConfig stays null unless this setter is called.
            config.uiConfig = uiConfig
            return this
        }


    }
}
