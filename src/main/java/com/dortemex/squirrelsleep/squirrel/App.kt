package com.dortemex.squirrelsleep.squirrel

import com.dortemex.squirrelsleep.core.base.AppInitParam
import com.dortemex.squirrelsleep.core.base.BaseApp
import dagger.hilt.android.HiltAndroidApp

/**
 * The application: the Hilt root, set up by BaseApp with the SDK keys from its string resources.
 */
@HiltAndroidApp(BaseApp::class)
class App : Hilt_App() {
    override fun getInitParam() = AppInitParam(
        getString(R.string.umeng_app_key),
        getString(R.string.umeng_channel),
        getString(R.string.bugly_app_id)
    )
}
