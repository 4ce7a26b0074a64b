/*
 * A property delegate that recomputes the URL on each read, so a system property set later takes
 * effect at the next read.
 */
package com.dortemex.squirrelsleep.core.ext

import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.core.R
import kotlin.reflect.KProperty

/**
 * The backend's base URL, ending with "/": the system property squirrel.baseUrl when set (the
 * start and the tests point it at the stub backend on this machine), else the string resource
 * base_url. Retrofit, the web pages and the login SDK all take it from here.
 */
object BaseUrlDelegate {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): String {
        val url = System.getProperty("squirrel.baseUrl")?.takeIf { it.isNotBlank() }
            ?: Utils.getApp().getString(R.string.base_url)
        // Retrofit requires a base URL that ends in a slash, so one is added where it is missing.
        return if (url.endsWith("/")) url else "$url/"
    }
}
