/*
 * Backs a Boolean property so that key is kept in the store only while the value differs from
 * defaultValue; reads return defaultValue whenever the key is absent.
 */
package com.dortemex.squirrelsleep.core.ext

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.core.util.XzPref
import kotlin.reflect.KProperty

/**
 * 默认值和当前值相等时,从mmkv删除该key
 */
class MMKVBooleanRemoveDelegate(val key: String, val defaultValue: Boolean = false) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>?): Boolean {
        val value = XzPref.get().getBoolean(key,defaultValue)
        LogUtils.v("getValue() thisRef=$thisRef, property=${property?.name},$value")
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>?, value: Boolean) {
        LogUtils.v("setValue() thisRef=$thisRef, property=${property?.name}, value=$value")
       // Removing the key makes the next read yield defaultValue; the else branch stores
       // !defaultValue, which for a Boolean equals value, e.g. default false and value true stores
       // true.
       if (value == defaultValue){
           XzPref.get().remove(key)
      }else{
          XzPref.get().putBoolean(key,!defaultValue)
      }
    }
}
