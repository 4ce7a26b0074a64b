/*
 * Backs a Long property with the store from XzPref.get(): each read fetches key, defaulting to
 * defaultValue when absent, and each write stores it; cachedValue mirrors the last value read or
 * written.
 */
package com.dortemex.squirrelsleep.core.ext

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.core.util.XzPref
import kotlin.reflect.KProperty

class MMKVLongDelegate(val key: String, val defaultValue: Long = 0) {

    var cachedValue: Long? = null


    operator fun getValue(thisRef: Any?, property: KProperty<*>?): Long {
        val value = XzPref.get().getLong(key,defaultValue)
        cachedValue = value
        LogUtils.v("getValue() thisRef=$thisRef,key $key, property=${property?.name},$value")
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>?, value: Long) {
        LogUtils.v("setValue() thisRef=$thisRef, property=${property?.name}, value=$value")
        XzPref.get().putLong(key,value)
        cachedValue = value
    }
}
