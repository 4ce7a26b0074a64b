/*
 * Holds the preference key for the OAID and reads the value back; nothing here writes it.
 */
package com.dortemex.squirrelsleep.core.datasource

import com.dortemex.squirrelsleep.core.util.XzPref

/**
 * Device facts of this install that outlive a login.
 */
object UserProfile {
    private const val KEY_OAID = "__user_profile_oaid_"

    /** The OAID reported by the OAID callback, or null before one was reported. */
    fun getOaid(): String? = XzPref.get().getString(KEY_OAID, null)
}
