/*
 * Application class that supplies BaseApp's init parameters and, after the base setup, records
 * where the HTTP cache lives.
 */
package com.dortemex.squirrelsleep.squirrel

import com.dortemex.squirrelsleep.core.base.AppInitParam
import com.dortemex.squirrelsleep.core.base.BaseApp
import com.dortemex.squirrelsleep.core.ext.OkhttpCachePath
import dagger.hilt.android.HiltAndroidApp
import java.io.File

/**
 * The application: the Hilt root, set up by BaseApp with the SDK keys from its string resources.
 * It also gives the HTTP client its disk cache, which CacheInterceptor serves when offline.
 */
@HiltAndroidApp(BaseApp::class)
class App : Hilt_App() {
    override fun onCreate() {
        super.onCreate()
        // Only the path text is stored, e.g. <cacheDir>/okhttp; no directory is created here.
        OkhttpCachePath.cachePath = File(cacheDir, "okhttp").path
    }

    /**
     * Positional order: app key, channel, Bugly app id.
     */
    override fun getInitParam() = AppInitParam(
        getString(R.string.umeng_app_key),
        getString(R.string.umeng_channel),
        getString(R.string.bugly_app_id)
    )
}
