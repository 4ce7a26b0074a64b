/*
 * Hands a route path to ARouter, which builds the route and opens it without extras.
 */
package com.dortemex.squirrelsleep.core.router

import com.alibaba.android.arouter.launcher.ARouter

/**
 * Opens the page registered under an ARouter path, such as "/home/main" or "/login/main".
 */
object Navigations {
    fun navigate(path: String) {
        ARouter.getInstance().build(path).navigation()
    }
}
