/*
 * Records the app id and channel for later readers, logs them, and reports the OAID read as
 * failed.
 */
package com.dortemex.squirrelsleep.core.helper

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.core.oaid.OaidCallback

/**
 * Starts the analytics reporting for the app id the backend's config names, then reads the
 * device's OAID for callback. Neither the analytics SDK nor an OAID provider is part of this
 * build: events go to the log (VolcanoLoggerTracker), and the OAID read fails as on a device
 * without a provider.
 */
object SdkInitHelper {
    /**
     * Volatile so a value written by initSdk on one thread is seen by readers on others; only
     * initSdk sets either field.
     */
    @Volatile
    var appId: String? = null
        private set

    @Volatile
    var channel: String? = null
        private set

    fun initSdk(appId: String, channel: String, callback: OaidCallback) {
        this.appId = appId
        this.channel = channel
        LogUtils.i("SdkInitHelper", "analytics app $appId, channel $channel")
        // onFailure runs on the caller's thread before initSdk returns; onSuccess is never called.
        callback.onFailure(UnsupportedOperationException("no OAID provider on this device"))
    }
}
