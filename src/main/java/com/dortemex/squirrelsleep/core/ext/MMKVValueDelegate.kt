/*
 * Stores any value as JSON in XzPref under key, using a Moshi adapter built for the runtime class
 * of initValue. Every read parses the stored string again and falls back to initValue when parsing
 * throws. Every write serializes the value, stores it and then updates cachedValue. All three
 * operations synchronize on the delegate instance.
 */
package com.dortemex.squirrelsleep.core.ext

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.core.network.config_moshi.moshi
import com.dortemex.squirrelsleep.core.util.XzPref
import com.squareup.moshi.JsonAdapter
import kotlin.reflect.KProperty

/**
 * 任意值的类委托（自定义类型），使用 Moshi 来序列化
 *
 * @param key String 键
 * @param initValue T 默认值
 */
class MMKVValueDelegate<T : Any>(
    val key: String,
    val initValue: T,
) {

    private val adapterLazy = lazy { moshi.adapter(initValue.javaClass) }

    private val adapter: JsonAdapter<T>
        get() = adapterLazy.value

    /**
     * At construction a parse failure leaves this null rather than initValue; getValue reloads
     * before reading anyway.
     */
    var cachedValue: T? = runCatching {
        adapter.fromJson(XzPref.get().getString(key, ""))!!
    }.getOrNull()

    @Synchronized
    private fun reloadFromPrefs() {
        val s = XzPref.get().getString(key, "")
        cachedValue = runCatching {
            adapter.fromJson(s)
        }.getOrElse {
            initValue
        }
    }

    @Synchronized
    operator fun getValue(thisRef: Any?, property: KProperty<*>?): T {
        reloadFromPrefs()
        return cachedValue!!
    }

    @Synchronized
    operator fun setValue(thisRef: Any?, property: KProperty<*>?, value: T) {
        LogUtils.v("setValue() thisRef=$thisRef, property=${property?.name}, value=$value")
        XzPref.get().putString(key, adapter.toJson(value))
        cachedValue = value
    }

}
