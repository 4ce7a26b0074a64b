/*
 * Provides a read-only String property seeded once: at construction, if nothing non-empty is
 * stored under key, initBlock supplies a value that is written to the store unless it is empty.
 */
package com.dortemex.squirrelsleep.core.ext

import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.core.util.XzPref
import kotlin.reflect.KProperty

class MMKVStringReadDelegate(val key: String, val initBlock: () -> String = { "" }) {

    private var value: String = ""

    init {
        if (TextUtils.isEmpty(XzPref.get().getString(key, ""))) {
            value = initBlock.invoke()
        }
        if (!TextUtils.isEmpty(value)) {
            XzPref.get().putString(key, value)
        }
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>?): String {
        // The seeded value is the fallback when the key is missing.
        val value = XzPref.get().getString(key,this.value)
        LogUtils.v("getValue() thisRef=$thisRef, property=${property?.name},value=$value")
        return value
    }
}
