/*
 * Backs a String property with the store from XzPref.get(): each read fetches key, defaulting to
 * defaultValue when absent, and each write stores the new value; cachedValue mirrors whatever was
 * last read or written.
 */
package com.dortemex.squirrelsleep.core.ext

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.core.util.XzPref
import kotlin.reflect.KProperty

class MMKVStringDelegate(val key: String, val defaultValue: String = "") {

    var cachedValue: String? = null


    operator fun getValue(thisRef: Any?, property: KProperty<*>?): String {
        val value = XzPref.get().getString(key,defaultValue)
        cachedValue = value
        LogUtils.v("getValue() thisRef=$thisRef, property=${property?.name},value=$value")
        return value
    }
    operator fun setValue(thisRef: Any?, property: KProperty<*>?, value: String) {
        LogUtils.v("setValue() thisRef=$thisRef, property=${property?.name}, value=$value")
      XzPref.get().putString(key,value)
         cachedValue = value
    }
}
