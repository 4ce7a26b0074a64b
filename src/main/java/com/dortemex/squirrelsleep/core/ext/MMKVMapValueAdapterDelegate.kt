/*
 * Keeps a string-keyed map as one JSON string under key, offering whole-map assignment plus
 * single-entry get, set and removeEntry. Every access first runs loadMap, which parses the stored
 * JSON with the supplied adapter into cachedMap, so the store stays the source of truth between
 * calls. Writes serialize with the shared moshi's untyped Map adapter and store the result. All
 * public methods except removeEntry are @Synchronized on the delegate.
 */
package com.dortemex.squirrelsleep.core.ext

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.core.network.config_moshi.moshi
import com.dortemex.squirrelsleep.core.util.XzPref
import com.squareup.moshi.JsonAdapter
import kotlin.reflect.KProperty

/**
 * Map

eg:字符串列表,子项使用字符串做索引

需要传入adapter
 */
class MMKVMapValueAdapterDelegate<T>(
    val key: String, private val adapter: JsonAdapter<Map<String, T>>,
) {
    /**
     * Rebuilt by loadMap on each access; null only before the first load.
     */
    var cachedMap: MutableMap<String, T>? = null


  @Synchronized
    private fun loadMap() {
        // Any exception or null result from parsing leaves cachedMap as a new empty map, so it is
        // never null after this method.
        val jsonStr = XzPref.get().getString(key, "")
        // a parse failure, or nothing stored, yields an empty map
        cachedMap = runCatching {
            runCatching { adapter.fromJson(jsonStr)?.toMutableMap() }.getOrNull()
        }.getOrNull() ?: mutableMapOf()
    }

    @Synchronized
    operator fun getValue(thisRef: Any?, property: KProperty<*>?): Map<String, T> {
        loadMap()
        println("getValue() thisRef=$thisRef, property=${property?.name},$cachedMap")
        // loadMap always assigns a non-null map, so this assertion cannot fail here.
        return cachedMap!!
    }

   @Synchronized
    operator fun setValue(thisRef: Any?, property: KProperty<*>?, value: Map<String, T>) {
        println("setValue() thisRef=$thisRef, property=${property?.name}, value=$value")
         // The stored JSON is replaced first, then cachedMap is refilled in place with the new
         // entries.
         XzPref.get().putString(key, moshi.adapter(Map::class.java).toJson(value))
         cachedMap?.let {
             it.clear()
         }
        if (cachedMap == null) {
             cachedMap = mutableMapOf()
         }
        cachedMap?.putAll(value)
    }

    @Synchronized
    operator fun get(key: String): T? {
        loadMap()
        return cachedMap?.get(key)
    }

    @Synchronized
    operator fun set(index: String, value: T) {
        loadMap()
        if (cachedMap == null) {
            cachedMap = mutableMapOf()
        }
        cachedMap?.put(index, value)
        // Writes the whole map back, e.g. stored {"a":"x"} then set("b", "y") stores
        // {"a":"x","b":"y"}.
        val jsonStr = moshi.adapter(Map::class.java).toJson(cachedMap)
        LogUtils.vTag("MMKVListDelegate", jsonStr)
        XzPref.get().putString(key,jsonStr)
    }

    fun removeEntry(index: String) {
        loadMap()
        if (cachedMap == null) {
            cachedMap = mutableMapOf()
        }
        // Removing an absent index leaves the map unchanged but still rewrites the stored JSON.
        cachedMap?.remove(index)
        val jsonStr = moshi.adapter(Map::class.java).toJson(cachedMap)
        LogUtils.vTag("MMKVListDelegate", jsonStr)
        XzPref.get().putString(key,jsonStr)
    }
}
