/*
 * Supplies an MMKV-backed delegate that stores a map from strings to lists of
 * CollectionAddOrUpdateRequest, converted to and from JSON with the shared Moshi instance.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.core.ext.MMKVMapValueAdapterDelegate
import com.dortemex.squirrelsleep.core.network.config_moshi.listType
import com.dortemex.squirrelsleep.core.network.config_moshi.mapType
import com.dortemex.squirrelsleep.core.network.config_moshi.moshi
import com.dortemex.squirrelsleep.home.model.CollectionAddOrUpdateRequest

internal object SleepSoundMmkvProvider :
    () -> MMKVMapValueAdapterDelegate<List<CollectionAddOrUpdateRequest>> {
    override fun invoke(): MMKVMapValueAdapterDelegate<List<CollectionAddOrUpdateRequest>> {
        // The adapter's map type must match the delegate's generic value type, otherwise stored
        // JSON cannot be read back.
        val adapter = moshi.adapter<Map<String, List<CollectionAddOrUpdateRequest>>>(
            mapType(String::class.java, listType(CollectionAddOrUpdateRequest::class.java))
        )
        // Each call builds a new adapter and delegate, always with the same fixed storage key.
        return MMKVMapValueAdapterDelegate("__local_sleep_sound_config__", adapter)
    }
}
