/*
 * Which of three login forms the screen shows; ordinals follow declaration order.
 */
package com.dortemex.squirrelsleep.login.viewmodel

/**
 * 登录页当前显示的方式：验证码登录、密码登录、注册并登录
 */
enum class LoginMethod {
    LOGIN_WITH_CODE,
    LOGIN_WITH_PASSWORD,
    REGISTER_AND_LOGIN,
}
