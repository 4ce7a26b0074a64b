/*
 * Runs the player behind the IMediaService binder. onCreate builds one MusicControl, onBind hands
 * out a single MediaServiceImpl, and each binder call forwards to that MusicControl. A setPlaylist
 * made while no player exists also moves the service to the foreground with an ongoing
 * notification and registers a receiver that pauses on ACTION_AUDIO_BECOMING_NOISY. stop undoes
 * both and releases the player, and onDestroy releases the player again and drops the receiver and
 * the binder.
 */
package com.dortemex.squirrelsleep.home.media

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.callback.IPlayerOnErrorCallback
import com.dortemex.squirrelsleep.home.model.AudioConfig

class MediaService : Service() {
    /**
     * Assigned in onCreate, which Android runs before onBind, so binder calls and the receiver can
     * rely on it.
     */
    private lateinit var mc: MusicControl
    private var notificationManager: NotificationManager? = null
    /**
     * Created on the first onBind and reused for later binds; onDestroy clears it.
     */
    private var binder: IBinder? = null

    /**
     * Inner, so its methods reach mc, headphone and the enclosing service's notification helpers.
     */
    inner class MediaServiceImpl : IMediaService.Stub() {
        override fun isRepeating(): Boolean {
            // Play mode 4 repeats one item.
            return mc.getPlaybackState() == 4
        }

        override fun pause() {
            mc.pause()
        }

        override fun resume() {
            mc.resume()
        }

        override fun setPlaylist(playlist: List<AudioConfig>) {
            // The foreground notification and the noisy-audio receiver are set up only while
            // MusicControl reports no player; later playlists just replace the list.
            if (!mc.hasPlayer()) {
                startForegroundNotification("正在播放助眠音频")
                Utils.getApp().registerReceiver(headphone, IntentFilter().apply {
                    addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
                })
            }
            // toMutableList passes a new mutable list, so MusicControl can change it without
            // touching the list received over the binder.
            mc.setPlaylist(playlist.toMutableList())
        }

        override fun playIndex(index: Int): Boolean {
            return mc.playIndex(index)
        }

        override fun isPlaying(): Boolean {
            return mc.isPlaying()
        }

        /**
         * Returns the equalizer band levels, the same array that setPlayOrder writes through
         * setEqualizer.
         */
        override fun getPlayOrder(): IntArray {
            return mc.getBandLevels()
        }

        // The playing item's position in ms, which the now-playing screen's progress shows.
        override fun getCurrentIndex(): Int {
            return mc.getCurrentPosition()
        }

        override fun getPlayMode(): Int {
            return mc.getPlaybackState()
        }

        override fun getState(): Int {
            return mc.getState()
        }

        override fun getCurrentConfig(): AudioConfig? {
            return mc.getCurrentAudioConfig()
        }

        override fun setPlayMode(mode: Int) {
            mc.setPlayMode(mode)
        }

        override fun isLooping(): Boolean {
            // Play modes 1 and 3 repeat the whole list.
            return mc.getPlaybackState().let { it == 1 || it == 3 }
        }

        override fun seekTo(position: Long): Boolean {
            return mc.seekTo(position)
        }

        override fun setVolume(volume: Int) {
            // The volume lives on MusicControl, and isMuted reads it back and treats 0 as muted.
            mc.volume = volume
        }

        override fun setErrorCallback(callback: IPlayerOnErrorCallback?) {
            mc.setErrorCallback(callback)
        }

        override fun next(): Boolean {
            return mc.next()
        }

        override fun previous(): Boolean {
            return mc.previous()
        }

        override fun getDuration(): Long {
            // -1 marks that no item is loaded, so it matches MediaManager's own -1 default for
            // callers.
            if (mc.getCurrentAudioConfig() == null) {
                return -1L
            }
            return mc.getDuration().toLong()
        }

        override fun setPlayOrder(bandLevels: IntArray) {
            mc.setEqualizer(bandLevels)
        }

        override fun stop() {
            // The notification is removed before the player is released. unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered, hence runCatching.
            removeNotification()
            mc.release()
            runCatching {
                Utils.getApp().unregisterReceiver(headphone)
            }
        }

        override fun isMuted(): Boolean {
            return mc.volume == 0
        }
    }

    /**
     * Noisy audio means output is about to switch, for example when headphones are unplugged, so
     * playback pauses instead of moving to the speaker. It is registered on Utils.getApp(), so it
     * must be unregistered from that same context.
     */
    private val headphone = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                AudioManager.ACTION_AUDIO_BECOMING_NOISY -> {
                    mc.pause()
                }
            }
        }
    }

    private fun removeNotification() {
        // STOP_FOREGROUND_REMOVE exists from API 24 on; older versions use the boolean overload,
        // which also drops the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }
        // Also clears the copy that startForegroundNotification posted with notify.
        notificationManager?.cancel(NOTIFICATION_ID)
    }

    private fun createBroadcastPendingIntent(
        context: Context,
        requestCode: Int,
        intent: Intent
    ): PendingIntent {
        // From API 31 on, a PendingIntent must state its mutability, so FLAG_MUTABLE is added
        // there. FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flag)
    }

    // 创建并展示常驻通知
    private fun startForegroundNotification(title: String) {
        // The id and name are fixed per app, so every call reuses one channel; re-creating an
        // existing channel does not change its importance.
        val channelId = AppUtils.getAppPackageName()
        val channelName = AppUtils.getAppName()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                enableLights(false)
                // No sound on this high-importance channel, so posting the notification does not
                // play over the audio.
                setSound(null, null)
                setShowBadge(false)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                notificationManager?.createNotificationChannel(this)
            }
        }
        val notification =
            NotificationCompat.Builder(this@MediaService, channelId).setSmallIcon(R.mipmap.a)
                .setContentTitle(title).setOngoing(true).setPriority(Notification.PRIORITY_HIGH)
                .build()
        // startForeground ties the notification to the service and raises its priority while
        // playing; notify then posts the same id again.
        startForeground(NOTIFICATION_ID, notification)
        notificationManager?.notify(NOTIFICATION_ID, notification)
    }

    override fun onBind(intent: Intent): IBinder? {
        if (binder == null) {
            binder = MediaServiceImpl()
        }
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // One MusicControl per service instance; stop releases it but never replaces it.
        mc = MusicControl()
    }

    override fun onDestroy() {
        super.onDestroy()
        mc.release()
        // The receiver may never have been registered, or stop may already have removed it.
        runCatching {
            Utils.getApp().unregisterReceiver(headphone)
        }

        binder = null
    }

    companion object {
        /**
         * One id shared by startForeground, notify and cancel, so all three act on the same
         * notification.
         */
        private const val NOTIFICATION_ID = 256
    }
}
