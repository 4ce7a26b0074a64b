/*
 * Backs a Double property with the store from XzPref.get(): each read fetches key, defaulting to
 * defaultValue when absent, and each write stores the new value; cachedValue mirrors whatever was
 * last read or written.
 */
package com.dortemex.squirrelsleep.core.ext

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.core.util.XzPref
import kotlin.reflect.KProperty

class MMKVDoubleDelegate(val key: String, val defaultValue: Double = 0.0) {

    var cachedValue: Double? = null


    operator fun getValue(thisRef: Any?, property: KProperty<*>?): Double {
        val value = XzPref.get().getDouble(key,defaultValue)
        cachedValue = value
        LogUtils.v("getValue() thisRef=$thisRef, property=${property?.name},value=$value")
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>?, value: Double) {
        LogUtils.v("setValue() thisRef=$thisRef, property=${property?.name}, value=$value")
        XzPref.get().putDouble(key,value)
        cachedValue = value
    }
}
