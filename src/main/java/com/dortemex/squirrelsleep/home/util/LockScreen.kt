package com.dortemex.squirrelsleep.home.util

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.view.WindowManager
import com.blankj.utilcode.util.Utils

/**
 * Lets the ringing alarm show over the lock screen and turn the screen on.
 */
fun Activity.showOnLockScreen() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        (getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)?.requestDismissKeyguard(this, null)
    } else {
        @Suppress("DEPRECATION")
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        )
    }
}

/**
 * Wakes a sleeping screen for the alarm: a bright wake lock that causes the wake-up, released
 * after ten seconds.
 */
@Suppress("DEPRECATION")
fun wakeUpAndUnlock() {
    val powerManager = Utils.getApp().getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return
    if (!powerManager.isInteractive) {
        powerManager.newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
            "SquirrelSleep:AlarmWakeUp"
        ).acquire(10_000L)
    }
}
