package com.dortemex.login_core.login

import com.dortemex.login_core.login.core.LoginType

/**
 * @description 外层需要实现此接口
 */
interface IPayResultCallback {
    /**
     * 登录成功
     * @param isFirstLogin 是否首次登录
     * @param loginType 登录类型
     */
    fun onLoginResult( isFirstLogin:Boolean,loginType: LoginType)
    /**
     * 失败：exception携带代码层异常、业务错误异常、网络异常等，code、msg为结构化参数更方便打印
     */
    fun onFailure(code: Int, msg: String, exception: Exception)
}
