/*
 * Works with the system DownloadManager. One call reads a download's local URI from a query
 * cursor; the other opens the package installer on the download's content URI.
 */
package com.dortemex.squirrelsleep.core.ext

import android.app.DownloadManager
import android.content.Context
import android.content.Intent

object ApplicationEx {
    /**
     * Where DownloadManager saved download downloadId (a file:// or content:// URI), or null
     * while it has none.
     */
    fun getDownloadedFilePath(context: Context, downloadId: Long): String? {
        val manager = context.getDownloadManager() ?: return null
        // use closes the cursor on every path, including the returns inside it. No row for the id,
        // or no local URI column, yields null.
        manager.query(DownloadManager.Query().setFilterById(downloadId))?.use { cursor ->
            if (!cursor.moveToFirst()) return null
            val column = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
            return if (column != -1) cursor.getString(column) else null
        }
        return null
    }

    /**
     * Opens the system installer on the APK of download downloadId.
     */
    fun installApk(context: Context, downloadId: Long) {
        val uri = context.getDownloadManager()?.getUriForDownloadedFile(downloadId) ?: return
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // A new task is needed because context may not be an activity, and the read permission
            // lets the installer open the content URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(intent)
    }
}
