/*
 * Keeps one strategy per LoginType. Registering again for a type replaces the earlier strategy,
 * and an unregistered type gives null.
 */
package com.dortemex.login_core.login.core

/**
 * 登录方式与登录策略的对应表
 */
object LoginHandlerFactory {

    private val handlers = HashMap<LoginType, LoginStrategy>()

    fun registerHandler(strategy: LoginStrategy) {
        handlers[strategy.loginType] = strategy
    }

    fun getHandler(type: LoginType): LoginStrategy? {
        return handlers[type]
    }
}
