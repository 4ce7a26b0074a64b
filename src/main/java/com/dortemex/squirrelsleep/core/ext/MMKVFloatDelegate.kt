/*
 * Backs a Float property with the store from XzPref.get(): each read fetches key, defaulting to
 * defaultValue when absent, and each write stores the new value; cachedValue mirrors whatever was
 * last read or written.
 */
package com.dortemex.squirrelsleep.core.ext

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.core.util.XzPref
import kotlin.reflect.KProperty

class MMKVFloatDelegate(val key: String, val defaultValue: Float = 0.0f) {

    var cachedValue: Float? = null


    operator fun getValue(thisRef: Any?, property: KProperty<*>?): Float {
        val value = XzPref.get().getFloat(key,defaultValue)
        cachedValue = value
        LogUtils.v("getValue() thisRef=$thisRef, property=${property?.name},value=$value")
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>?, value: Float) {
        LogUtils.v("setValue() thisRef=$thisRef, property=${property?.name}, value=$value")
        XzPref.get().putFloat(key,value)
        cachedValue = value
    }
}
