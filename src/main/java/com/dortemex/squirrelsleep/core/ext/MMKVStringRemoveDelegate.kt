/*
 * Backs a nullable String property: assigning null removes key from the store, any other string is
 * stored as is, and reads return defaultValue while the key is absent.
 */
package com.dortemex.squirrelsleep.core.ext

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.core.util.XzPref
import kotlin.reflect.KProperty

/**
 * value为null时, 移除该值
 */
class MMKVStringRemoveDelegate(val key: String, val defaultValue: String = "") {
    operator fun getValue(thisRef: Any?, property: KProperty<*>?): String? {
        val value = XzPref.get().getString(key,defaultValue)
        LogUtils.v("getValue() thisRef=$thisRef, property=${property?.name},value=$value")
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>?, value: String?) {
        LogUtils.v("setValue() thisRef=$thisRef, property=${property?.name}, value=$value")
        if (value == null){
            XzPref.get().remove(key)
        }else{
            XzPref.get().putString(key,value)
        }
    }
}
