/*
 * Maps each login or payment outcome to a numeric code and a Chinese description. Success is 0 and
 * every failure code is negative.
 */
package com.dortemex.login_core.login.core

/**
 * Name：LoginResultCode
 * Description：定义登录的Code码
 */
enum class LoginResultCode(val code: Int, val description: String) {
    // Success
    SUCCESS(0, "success"),

    // 三方初始化失败
    SDK_INIT_NOT_COMPLETED_OR_FAILED(-1, "初始化失败或未完成"),

    // 三方登录失败
    NETWORK_FAILURE(-2, "网络错误"),
    /**
     * Codes -3 to -6 continue the third-party login failure range that starts at -2. Unknown login
     * errors jump to -1000.
     */
    INVALID_CONFIG(-3, "不可用的三方SDK配置"),
    AUTH_FAILED(-4, "登录失败"),
    TOKEN_EXPIRED(-5, "获取Token失败"),
    WRONG_PHONE(-6, "手机号获取失败"),


    //  未知的登录错误
    UN_KNOW(-1000, "未知原因"),

    // 微信登录返回的错误
    WECHAT_USER_CANCEL(-1001, "用户取消登录"),
    /**
     * WeChat login errors count down from -1001, -2000 is the WeChat catch-all, and pay errors sit
     * apart at -10020.
     */
    WECHAT_USER_REJECT(-1002, "用户拒绝授权"),
    WECHAT_USER_NOT_INSTALL_WECHAT(-1003, "用户未安装微信"),
    WECHAT_UN_KNOW(-2000, "未知原因"),

    // 微信支付返回的错误
    WECHAT_USER_REJECT_PAY(-10020, "用户拒绝支付"),
}
