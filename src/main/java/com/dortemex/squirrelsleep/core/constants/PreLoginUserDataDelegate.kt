/*
 * Property delegate storing a LoginUserData as Moshi JSON in XzPref under key. Writes persist or
 * remove the JSON and keep an in-memory copy; reads return that copy, or else parse the stored
 * string.
 */
package com.dortemex.squirrelsleep.core.constants

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.core.network.config_moshi.moshi
import com.dortemex.squirrelsleep.core.util.XzPref

import kotlin.reflect.KProperty

class PreLoginUserDataDelegate(
    val key: String,
    val defaultValue: String = ""
) {

    /**
     * Null before any write and after writing null; reads then go to XzPref each time.
     */
    private var cachedInfo: LoginUserData? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>?): LoginUserData? {
        return cachedInfo ?: run {
            val content = XzPref.get().getString(key, defaultValue)
            try {
                // Empty text or any thrown parse error yields null instead of failing.
                if (content.isNotEmpty()) {
                    moshi.adapter(LoginUserData::class.java).fromJson(content)
                } else null
            } catch (e: Throwable) {
                null
            }
        }
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>?, value: LoginUserData?) {
        // 不输出 token、手机号等敏感字段
        LogUtils.v("setValue() thisRef=$thisRef, property=${property?.name}, value=${value?.let { "LoginUserData(userId=${it.userId})" }}")
        if (value != null) {
            XzPref.get().putString(key, moshi.adapter(LoginUserData::class.java).toJson(value))
        } else {
            XzPref.get().remove(key)
        }
        cachedInfo = value
    }
}
