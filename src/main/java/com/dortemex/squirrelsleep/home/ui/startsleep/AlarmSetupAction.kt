/*
 * Re-arms the alarm a number of minutes ahead when invoked as a plain () -> Unit callback. It
 * hides the two alarm labels, releases the fragment's audio player and takes the minute count from
 * the label text, or from the configured SleepMoreEnum entry. It then cancels the pending alarm
 * and vibration and schedules fragment._alarmPendingIntent again. With exact-alarm access it also
 * stores fragment.alarmTime and refreshes the label; without it, it sets a best-effort alarm and
 * opens the system permission screen.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import android.app.AlarmManager
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.core.net.toUri
import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.core.ext.TimeUtils
import com.dortemex.squirrelsleep.core.ext.cancelVibration
import com.dortemex.squirrelsleep.core.ext.getAlarmManager
import com.dortemex.squirrelsleep.core.ext.newCalendar
import com.dortemex.squirrelsleep.home.databinding.FragmentSleepMonitorBinding
import com.dortemex.squirrelsleep.home.viewmodel.SleepMoreEnum
import java.util.Calendar

internal class AlarmSetupAction(
    private val binding: FragmentSleepMonitorBinding,
    private val fragment: SleepMonitorFragment
) : () -> Unit {
    override fun invoke() {
        binding.run {
            tvSleepMoreMin.visibility = View.GONE
            tvSleepAlarmClose.visibility = View.GONE
        }
        fragment.audioPlayer.release()
        binding.imgBed.isClickable = true
        // 从“再睡N分钟”文案中解析分钟数
        val min: Int? = try {
            // The lookarounds keep only the digits in the match, so a label with 10 between the
            // two markers yields 10; an empty digit run makes toInt throw, which ends as null.
            val matchResult =
                "(?<=再睡)(\\d)*(?=分钟)".toRegex().find(binding.tvSleepMoreMin.text.toString(), 0)
            matchResult?.value?.toInt()
        } catch (e: Throwable) {
            null
        }
        // sleepMoreConfig is used as an ordinal into SleepMoreEnum.values(), so it must lie within
        // the entry count.
        val alarmValue: Int = min ?: SleepMoreEnum.values()[fragment.alarmClockViewModel.alarmState.value.sleepMoreConfig].value
        // Cancelling first clears any alarm already set on the same PendingIntent; failures are
        // swallowed so rescheduling still runs.
        try {
            val ctx = Utils.getApp()
            ctx.getAlarmManager()?.cancel(fragment._alarmPendingIntent)
            cancelVibration()
        } catch (e: Throwable) {
        }
        val ctx = Utils.getApp()
        // The permission check exists only from API 31; a null AlarmManager there yields false,
        // and the else branch then schedules nothing.
        val canScheduleExactAlarms = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = ctx.getAlarmManager()
            alarmManager?.canScheduleExactAlarms() == true
        } else {
            true
        }
        if (canScheduleExactAlarms) {
            // Truncates now to the whole minute and adds alarmValue minutes, so 10:15:42 with 5
            // gives 10:20:00.
            fragment.alarmTime = System.currentTimeMillis() / 60 / 1000 * 60 * 1000 + alarmValue * 60 * 1000
            fragment.volumeBoosted = false
            binding.tvAlarmState.text = try {
                "闹钟时间" + TimeUtils.format(fragment.alarmTime!!, "HH:mm")
            } catch (e: Throwable) {
                val calendar = newCalendar()
                calendar.timeInMillis = fragment.alarmTime!!
                "闹钟时间 " + calendar[Calendar.HOUR_OF_DAY] + ":" + calendar[Calendar.MINUTE]
            }
            with(fragment) { binding.showAlarmTime() }
            ctx.getAlarmManager()?.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                fragment.alarmTime!!,
                fragment._alarmPendingIntent
            )
        } else {
            // Without the permission, setExact may throw, and then an inexact alarm is set instead.
            // This path does not cut to the minute or update alarmTime or the label.
            try {
                ctx.getAlarmManager()?.setExact(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + alarmValue * 60 * 1000,
                    fragment._alarmPendingIntent
                )
            } catch (e: Throwable) {
                ctx.getAlarmManager()?.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + alarmValue * 60 * 1000,
                    fragment._alarmPendingIntent
                )
            }
            try {
                val uri = "package:${ctx.packageName}".toUri()
                // FLAG_ACTIVITY_NEW_TASK is required because an application Context, not an
                // Activity, starts the screen.
                ctx.startActivity(
                    Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (e: Throwable) {
            }
        }
    }
}
