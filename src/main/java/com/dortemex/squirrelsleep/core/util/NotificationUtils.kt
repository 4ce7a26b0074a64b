/*
 * Builds and posts the app's sleep notification. showNotification calls buildSleepNotification,
 * which takes channel and text values from string resources and passes them to createNotification.
 * On Android O and above, createNotification makes sure the channel exists before it builds the
 * notification. Every post made through showNotification uses the same notificationId and group
 * key, so each new post replaces the previous one. createActionPendingIntent makes package-scoped
 * broadcast intents that can be passed in as the tap and dismiss intent.
 */
package com.dortemex.squirrelsleep.core.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.core.R
import com.dortemex.squirrelsleep.core.ext.notificationManager

object NotificationUtils {
    //通知id
    const val notificationId = 1000

    //通知分组
    const val notificationGroupKey = "sleepNotifyGroup"

    fun createNotification(
        context: Context,
        channelId: String,
        channelContent: String,
        channelDescription: String,
        importance: Int,
        sound: String?,
        notificationContentTitle: String,
        notificationContent: String,
        @DrawableRes smallIcon: Int,
        intent: PendingIntent? = null
    ): Notification {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // A channel with the given sound is created only when no channel has this id yet. If
            // the channel already exists, it is left unchanged, so a different sound passed later
            // does not alter what the channel plays.
            if (sound != null && manager.getNotificationChannel(channelId) == null) {
                val mChannel = NotificationChannel(channelId, channelContent, importance)
                mChannel.enableVibration(true)
                mChannel.description = channelDescription
                mChannel.setSound(Uri.parse(sound), Notification.AUDIO_ATTRIBUTES_DEFAULT)
                manager.createNotificationChannel(mChannel)
            }
            // This covers the null-sound case, creating a channel that uses the default sound.
            // When the block above has just created the channel, this call does nothing.
            createNotificationChannel(
                manager, channelId, channelContent, channelDescription,
                importance
            )
            NotificationCompat.Builder(context, channelId)
        } else {
            // Before Android O there are no channels, so the builder takes no channel id.
            NotificationCompat.Builder(context)
        }

        // The NotificationCompat.Builder setters return the same builder, so customBuilder and
        // builder are one object. The sound and defaults set below on builder therefore also apply
        // to customBuilder.
        val customBuilder = builder
            .setContentTitle(notificationContentTitle)//设置通知的标题
            .setContentText(notificationContent)//设置通知的内容
            .setSmallIcon(smallIcon)//设置通知显示的图标
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setCategory(Notification.CATEGORY_EVENT)
            .setGroup(notificationGroupKey)
            .setAutoCancel(true)
        if (sound != null) {
            builder.setSound(Uri.parse(sound))
        }
        // With a custom sound, the DEFAULT_SOUND bit is cleared from DEFAULT_ALL so the default
        // sound does not replace the custom one, while the other defaults stay. On O and above,
        // the channel's settings take precedence.
        builder
            .setDefaults(
                if (sound != null) NotificationCompat.DEFAULT_ALL and NotificationCompat.DEFAULT_SOUND.inv()
                else NotificationCompat.DEFAULT_ALL
            )
        // The same intent is used for both tap and dismiss, so both actions send the same
        // broadcast.
        if (intent != null) {

            customBuilder.setDeleteIntent(intent)
            customBuilder.setContentIntent(intent)

        }
        return customBuilder.build()
    }

    /**
     * Creates a vibrating channel with a description and the default sound, only when the id is
     * not yet registered. Calling it again with the same id does nothing.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun createNotificationChannel(
        notificationManager: NotificationManager,
        channelId: String,
        channelContent: String,
        channelDescription: String,
        importance: Int
    ) {
        if (notificationManager.getNotificationChannel(channelId) == null) {
            val mChannel = NotificationChannel(channelId, channelContent, importance)
            mChannel.enableVibration(true)
            mChannel.description = channelDescription
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    /**
     * The importance passed is IMPORTANCE_DEFAULT on N and above. The fallback of 0 only applies
     * below N, where channel code never runs.
     */
    fun Context.buildSleepNotification(
        @DrawableRes smallIcon: Int,
        sound: String?,
        intent: PendingIntent? = null
    ): Notification {
        return createNotification(
            this,
            channelId = StringUtils.getString(R.string.o1),
            channelContent = StringUtils.getString(R.string.m1),
            channelDescription = StringUtils.getString(R.string.n1),
            importance = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) NotificationManager.IMPORTANCE_DEFAULT else 0,
            sound = sound,
            smallIcon = smallIcon,
            notificationContentTitle = StringUtils.getString(R.string.q1),
            notificationContent = StringUtils.getString(R.string.p1),
            intent = intent
        )
    }

    /**
     * setPackage limits delivery to receivers in this app. FLAG_CANCEL_CURRENT cancels any
     * existing PendingIntent with the same requestCode and an equal intent before making a new
     * one. FLAG_IMMUTABLE stops the receiver from changing the intent.
     */
    fun Context.createActionPendingIntent(
        requestCode: Int,
        action: String
    ): PendingIntent {
        val packageName = applicationContext.packageName
        val intent = Intent(action).apply {
            setPackage(packageName)
        }

        return PendingIntent.getBroadcast(
            this,
            requestCode,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    fun Context.showNotification(
        @DrawableRes smallIcon: Int,
        sound: String?,
        pendingIntent: PendingIntent
    ) {
        // Any Throwable is logged instead of thrown, including the NullPointerException raised by
        // !! when no manager is returned.
        try {
            notificationManager()!!.notify(
                notificationId,
                buildSleepNotification(smallIcon, sound, pendingIntent)
            )
        } catch (e: Throwable) {
            LogUtils.e(e.stackTraceToString())
        }
    }
}
