/*
 * A read-only property delegate: each read rebuilds the path from the app's current cache
 * directory. Nothing here creates the folder.
 */
package com.dortemex.squirrelsleep.core.ext

import com.blankj.utilcode.util.Utils
import java.io.File
import kotlin.reflect.KProperty

/**
 * Where downloaded audio is kept: the app's cache directory, folder "audio". Repositories store
 * each file under a sub-folder named after its audio type.
 */
object AudioCachePath {
    operator fun getValue(thisRef: Any?, property: KProperty<*>?): String =
        File(Utils.getApp().cacheDir, "audio").path
}
