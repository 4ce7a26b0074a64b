package com.dortemex.squirrelsleep.core.config

import com.blankj.utilcode.util.AppUtils

/**
 * Build facts of the installed app, read from its package info.
 */
object GlobalConfig {

    /** The version name, such as "1.0.0". */
    val versionName: String
        get() = AppUtils.getAppVersionName()

    /** The version sent to the backend with the agreement and config requests. */
    val VERSION: String
        get() = versionName
}
