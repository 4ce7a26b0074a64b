/*
 * Toast helper tied to an activity; it checks isFinishing first, so no toast appears as the screen
 * closes.
 */
package com.dortemex.squirrelsleep.core.ext

import android.app.Activity
import android.widget.Toast

object ActivityExt {
    /**
     * A short toast with msg over activity; nothing once the activity is finishing.
     */
    fun showToast(activity: Activity, msg: String) {
        if (activity.isFinishing) return
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }
}
