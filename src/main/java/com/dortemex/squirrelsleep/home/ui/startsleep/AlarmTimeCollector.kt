/*
 * For each emitted time in epoch milliseconds, this schedules an RTC wake-up alarm through the
 * fragment's alarm pending intent, after first cancelling any alarm already set with that intent.
 * Times that are not positive, or not later than now, are ignored. When exact alarms are not
 * permitted, it first tries setExact and falls back to an idle-allowed inexact alarm if that
 * fails. It then opens the system screen that requests the exact-alarm permission.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import android.app.AlarmManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.core.ext.getAlarmManager
import kotlinx.coroutines.flow.Flow

internal class AlarmTimeCollector(
    private val flow: Flow<Long>,
    private val fragment: SleepMonitorFragment
) {

    suspend operator fun invoke() {
        flow.collect {
            val millis = it
            when {
                // A zero or negative value does nothing, so an alarm set earlier stays in place.
                millis <= 0 -> {
                }

                // A time equal to or before the current time matches no branch and is skipped.
                millis > System.currentTimeMillis() ->  { //当前闹钟设置有效
                    kotlin.runCatching {
                        // Cancelling is wrapped so that a failure here still lets the new alarm be
                        // scheduled.
                        Utils.getApp().getAlarmManager()?.cancel(fragment._alarmPendingIntent)
                    }
                    var canSchedule = true
                    // Below Android S there is no permission check, so canSchedule stays true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        // A null alarm manager makes this false and takes the fallback path.
                        canSchedule =  Utils.getApp().getAlarmManager()
                            ?.canScheduleExactAlarms() == true

                    if (canSchedule) {
                            Utils.getApp().getAlarmManager()
                                ?.setExactAndAllowWhileIdle(
                                    AlarmManager.RTC_WAKEUP,
                                    millis,
                                    fragment._alarmPendingIntent
                                )
                    } else {
                        // setExact may throw without the exact-alarm permission; an inexact alarm is set instead.
                        runCatching {
                            Utils.getApp().getAlarmManager()?.setExact(AlarmManager.RTC_WAKEUP, millis, fragment._alarmPendingIntent)
                        }.onFailure {
                            Utils.getApp().getAlarmManager()?.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, fragment._alarmPendingIntent)
                        }
                        runCatching {
                            // The activity is started from the application context, so
                            // FLAG_ACTIVITY_NEW_TASK is required. Any failure to start it is
                            // swallowed.
                            Utils.getApp().startActivity(
                                Intent(
                                    Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                                    Uri.parse("package:${Utils.getApp().packageName}")
                                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                    }



                }
            }

        }
    }
}
