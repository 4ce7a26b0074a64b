/*
 * A single in-memory holder for one path string that serves as a property delegate and logs each
 * read and write; every property delegating to it shares the same value, which starts as an empty
 * string.
 */
package com.dortemex.squirrelsleep.core.ext

import com.blankj.utilcode.util.LogUtils
import kotlin.reflect.KProperty

object OkhttpCachePath {

    var cachePath = ""

    operator fun getValue(thisRef: Any?, property: KProperty<*>?): String {
        LogUtils.v("getValue() thisRef=$thisRef, property=${property?.name},$cachePath")
        return cachePath
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>?, value: String) {
        LogUtils.v("setValue() thisRef=$thisRef, property=${property?.name}, value=$value")
        cachePath = value
    }

}
