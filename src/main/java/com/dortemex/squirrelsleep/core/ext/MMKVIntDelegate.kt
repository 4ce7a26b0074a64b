/*
 * Backs an Int property with the store from XzPref.get(): each read fetches key, defaulting to
 * defaultValue when absent, and each write stores it; cachedValue mirrors the last value read or
 * written.
 */
package com.dortemex.squirrelsleep.core.ext

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.core.util.XzPref
import kotlin.reflect.KProperty

class MMKVIntDelegate(val key: String, val defaultValue: Int = 0) {

    var cachedValue: Int? = null


    operator fun getValue(thisRef: Any?, property: KProperty<*>?): Int {
        val value = XzPref.get().getInt(key,defaultValue)
        cachedValue = value
        LogUtils.v("getValue() thisRef=$thisRef,key $key, property=${property?.name},$value")
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>?, value: Int) {
        LogUtils.v("setValue() thisRef=$thisRef, property=${property?.name}, value=$value")
        XzPref.get().putInt(key,value)
        cachedValue = value
    }
}
