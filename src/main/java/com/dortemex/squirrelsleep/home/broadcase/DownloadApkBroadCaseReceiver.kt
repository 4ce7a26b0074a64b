/*
 * Tracks DownloadManager jobs and reacts when the system reports one finished. watchDownload
 * records an id and registers this receiver with the application context the first time. onReceive
 * reads the job's status, installs the APK on success or shows a failure toast, and drops the id.
 * When no ids remain it unregisters itself, so a later watchDownload registers it again.
 */
package com.dortemex.squirrelsleep.home.broadcase

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.annotation.MainThread
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.core.ext.ApplicationEx
import com.dortemex.squirrelsleep.core.ext.getDownloadManager

class DownloadApkBroadCaseReceiver : BroadcastReceiver() {

    /**
     * Ids still awaited. Broadcasts for any other id are ignored, and an empty list triggers
     * unregistering.
     */
    val downloadIds: MutableList<Long> = ArrayList()
    /**
     * Limits registerReceiver to one call however many ids are watched. It is reset only when
     * unregistering succeeds.
     */
    var isRegistered: Boolean = false

    @MainThread
    fun watchDownload(downloadId: Long) {
        downloadIds.add(downloadId)
        if (isRegistered) {
            return
        }
        isRegistered = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Utils.getApp().registerReceiver(
                this,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                Context.RECEIVER_EXPORTED,
            )
        } else {
            Utils.getApp().registerReceiver(this, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        }
    }

    @MainThread
    fun unregister() {
        // Unregistering a receiver that is not registered throws; runCatching swallows that and
        // leaves the flag unchanged.
        runCatching {
            Utils.getApp().unregisterReceiver(this)
            isRegistered = false
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        intent ?: return
        // The -1 default marks a broadcast with no id extra, which is dropped.
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        if (downloadId == -1L) return
        if (!downloadIds.contains(downloadId)) {
            return
        }
        val downloadManager = context?.getDownloadManager() ?: return
        val query = DownloadManager.Query().setFilterById(downloadId)
        val cursor = downloadManager.query(query) ?: return
        runCatching {
            cursor.moveToFirst()
            val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
            if (columnIndex != -1) {
                // Pending, running or paused statuses fall to the else branch and keep the id
                // watched. Example: with 7 and 9 watched, success for 7 leaves [9] and the
                // receiver stays registered; a later failure for 9 empties the list and
                // unregisters.
                when (cursor.getInt(columnIndex)) {
                    DownloadManager.STATUS_FAILED -> {
                        ToastUtils.showShort("下载失败")
                        downloadIds.remove(downloadId)
                    }

                    DownloadManager.STATUS_SUCCESSFUL -> {
                        downloadIds.remove(downloadId)
                        LogUtils.e(ApplicationEx.getDownloadedFilePath(context, downloadId) ?: "")
                        ApplicationEx.installApk(context, downloadId)
                    }

                    else -> {}
                }
            }
        }.onFailure {
            // An empty cursor or a read error is treated the same as a failed download.
            ToastUtils.showShort("下载失败")
            downloadIds.remove(downloadId)
        }
        cursor?.close()
        if (downloadIds.isEmpty()) {
            unregister()
        }
    }
}
