/*
 * Typed lookups of system services on a Context. Each calls getSystemService with the service's
 * name and casts the result with as?, so a missing service or a different type gives null instead
 * of a cast exception. The helpers mix extension functions, an extension property and plain
 * functions that take the context, but all behave the same way.
 */
package com.dortemex.squirrelsleep.core.ext

import android.app.AlarmManager
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.os.PowerManager
import android.os.Vibrator
import android.view.LayoutInflater

/**
 * The system services the app uses, or null where the device has none.
 */
fun Context.getAlarmManager(): AlarmManager? = getSystemService(Context.ALARM_SERVICE) as? AlarmManager

fun Context.getAudioManager(): AudioManager? = getSystemService(Context.AUDIO_SERVICE) as? AudioManager

fun Context.getDownloadManager(): DownloadManager? =
    getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager

fun Context.notificationManager(): NotificationManager? =
    getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

val Context.powerManager: PowerManager?
    get() = getSystemService(Context.POWER_SERVICE) as? PowerManager

fun systemVibrator(context: Context): Vibrator? =
    context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

fun getLayoutInflater(context: Context): LayoutInflater? =
    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
