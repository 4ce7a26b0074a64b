/*
 * Backs a Boolean property with the store from XzPref.get(): each read fetches key, falling back
 * to defaultValue when it is absent, and each write stores the new value under key.
 */
package com.dortemex.squirrelsleep.core.ext

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.core.util.XzPref
import kotlin.reflect.KProperty

class MMKVBooleanDelegate(val key: String, val defaultValue: Boolean = false) {

    /**
     * Holds the last value read or written; reads go to the store and never consult it.
     */
    var cachedValue: Boolean? = null


    operator fun getValue(thisRef: Any?, property: KProperty<*>?): Boolean {
        val value = XzPref.get().getBoolean(key,defaultValue)
        cachedValue = value
        LogUtils.v("getValue() thisRef=$thisRef, property=${property?.name},$value")
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>?, value: Boolean) {
        LogUtils.v("setValue() thisRef=$thisRef, property=${property?.name}, value=$value")
        XzPref.get().putBoolean(key,value)
        cachedValue = value
    }
}
