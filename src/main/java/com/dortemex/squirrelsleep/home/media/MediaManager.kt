/*
 * Gives the app one process-wide entry point to the playback service. bind starts and connects
 * MediaService, the connection callback stores its IMediaService interface and tells the
 * registered listener, and every IMediaService method here forwards to that stored interface.
 * Until the connection arrives, calls do nothing and the getters return fixed defaults. A
 * RemoteException is printed and turned into the same kind of default, so callers never receive
 * one. MediaManager itself extends IMediaService.Stub, so it can stand wherever that interface is
 * expected.
 */
package com.dortemex.squirrelsleep.home.media

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.home.callback.IPlayerOnErrorCallback
import com.dortemex.squirrelsleep.home.model.AudioConfig

object MediaManager : IMediaService.Stub() {
    /**
     * Play mode codes for setPlayMode and getPlayMode; MediaService's isLooping and isRepeating
     * test these same numbers.
     */
    const val MODE_REPEAT_ALL = 1

    const val MODE_ONCE = 2

    const val MODE_SHUFFLE = 3

    const val MODE_REPEAT_ONE = 4

    /**
     * Set only by onServiceConnected; while it is null, every forwarding method skips the call.
     */
    private var service: IMediaService? = null

    private var connectCompletionListener: MusicControl.OnConnectCompletionListener? = null

    /**
     * The component is explicit, so the action string only labels the intent, and BIND_AUTO_CREATE
     * creates MediaService if needed. The connection arrives asynchronously, so calls made right
     * after bind still see a null service.
     */
    fun bind(context: Context) {
        val intent = Intent(
            "com.szteck.sleep.squirrel.ACTION_MEDIA_SERVICE"
        ).apply { setClass(context, MediaService::class.java) }
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Must follow bind on the same context, because unbindService throws IllegalArgumentException
     * for a connection that is not bound; stopService then also ends the service if it had been
     * started.
     */
    fun unbind(context: Context) {
        context.unbindService(serviceConnection)
        context.stopService(
            Intent(
                "com.szteck.sleep.squirrel.ACTION_MEDIA_SERVICE"
            ).apply { setClass(context, MediaService::class.java) })
    }

    /**
     * Holds one listener, and a new call replaces it. It is called only from a later
     * onServiceConnected, never for a connection that already exists.
     */
    fun setOnConnectCompletionListener(l: MusicControl.OnConnectCompletionListener) {
        connectCompletionListener = l
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // asInterface returns the local stub itself when the binder lives in this process, and
            // a proxy otherwise.
            this@MediaManager.service = IMediaService.Stub.asInterface(service)
            this@MediaManager.service?.run {
                LogUtils.i("MediaManager:connected")
                // The listener receives the service interface rather than MediaManager, so its own
                // calls bypass the RemoteException handling here.
                connectCompletionListener?.onConnectCompleted(this)
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            LogUtils.i("MediaManager:disconnected")
        }
    }

    override fun isRepeating(): Boolean {
        return try {
            // With no service the left side is null, and null == true is false, so an unbound
            // manager reads as not repeating.
            service?.isRepeating() == true
        } catch (e: RemoteException) {
            e.printStackTrace()
            false
        }
    }

    override fun pause() {
        try {
            service?.pause()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun setPlaylist(playlist: List<AudioConfig>?) {
        try {
            service?.setPlaylist(playlist)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun playIndex(index: Int): Boolean {
        return try {
            service?.playIndex(index) == true
        } catch (e: RemoteException) {
            e.printStackTrace()
            false
        }
    }

    override fun isPlaying(): Boolean {
        return try {
            service?.isPlaying() == true
        } catch (e: RemoteException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * MediaService answers with MusicControl.getBandLevels, the equalizer band levels.
     */
    override fun getPlayOrder(): IntArray? {
        return try {
            service?.playOrder
        } catch (e: RemoteException) {
            e.printStackTrace()
            null
        }
    }

    override fun getCurrentIndex(): Int {
        try {
            // The playing position in ms; 0 both when unbound and on failure.
            return service?.currentIndex ?: 0
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        return 0
    }

    override fun getPlayMode(): Int {
        try {
            // An unbound manager yields -1 but a RemoteException yields 0, and neither is one of
            // the MODE_ values above.
            return service?.playMode ?: -1
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        return 0
    }

    override fun getState(): Int {
        try {
            return service?.state ?: 0
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        return 0
    }

    override fun getCurrentConfig(): AudioConfig? {
        return try {
            service?.currentConfig
        } catch (e: RemoteException) {
            e.printStackTrace()
            null
        }
    }

    override fun setPlayMode(mode: Int) {
        try {
            service?.playMode = mode
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun isLooping(): Boolean {
        try {
            return service?.isLooping == true
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        return false
    }

    override fun seekTo(position: Long): Boolean {
        return try {
            service?.seekTo(position) == true
        } catch (e: RemoteException) {
            e.printStackTrace()
            false
        }
    }

    override fun setVolume(volume: Int) {
        try {
            service?.setVolume(volume)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun setErrorCallback(callback: IPlayerOnErrorCallback?) {
        try {
            service?.setErrorCallback(callback)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun next(): Boolean {
        return try {
            service?.next() == true
        } catch (e: RemoteException) {
            e.printStackTrace()
            false
        }
    }

    override fun previous(): Boolean {
        return try {
            service?.previous() == true
        } catch (e: RemoteException) {
            e.printStackTrace()
            false
        }
    }

    override fun resume() {
        try {
            service?.resume()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun getDuration(): Long {
        try {
            return service?.duration ?: -1L
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return -1L
    }

    /**
     * MediaService applies this array through MusicControl.setEqualizer.
     */
    override fun setPlayOrder(bandLevels: IntArray) {
        try {
            service?.playOrder = bandLevels
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * On the service side this removes the notification, releases the player and unregisters the
     * noisy-audio receiver, while the binding itself stays in place.
     */
    override fun stop() {
        try {
            service?.stop()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun isMuted(): Boolean {
        try {
            return service?.isMuted == true
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        return false
    }

}
