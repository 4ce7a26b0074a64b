/*
 * Device-maker checks by case-insensitive comparison with Build.MANUFACTURER. The last check also
 * accepts a matching Build.BRAND, so one phone can pass both it and the check just before it.
 */
package com.dortemex.squirrelsleep.core.ext

import android.os.Build

/**
 * Which maker's system the app runs on, by Build.MANUFACTURER (Build.BRAND for Honor, which
 * older Honor phones report as a Huawei brand).
 */
object IntentUtils {
    private fun manufacturerIs(name: String): Boolean = Build.MANUFACTURER.equals(name, ignoreCase = true)

    fun isXiaomi(): Boolean = manufacturerIs("Xiaomi")

    fun isVivo(): Boolean = manufacturerIs("vivo")

    fun isOppo(): Boolean = manufacturerIs("OPPO")

    fun isHuawei(): Boolean = manufacturerIs("HUAWEI")

    fun isHonor(): Boolean = manufacturerIs("HONOR") || Build.BRAND.equals("HONOR", ignoreCase = true)
}
