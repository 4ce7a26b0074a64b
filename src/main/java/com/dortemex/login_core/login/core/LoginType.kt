/*
 * Seven sign-in methods; new ones go after ALI_AUTH so that stored ordinals keep their meaning.
 */
package com.dortemex.login_core.login.core

/**
 * 登录方式；ordinal 存入 UserConstants.preLoginType，顺序不可更改
 */
enum class LoginType {
    SEND_CODE,
    PASSWORD_LOGIN,
    REGISTER_AND_LOGIN,
    AUTH_ONE_KEY,
    WE_CHAT_AUTH,
    QQ_LOGIN,
    ALI_AUTH,
}
