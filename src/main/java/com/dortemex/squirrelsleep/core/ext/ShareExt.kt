/*
 * Sends one file through the system share chooser as a content URI from the FileProvider at
 * authority packageName + ".fileprovider", granting the receiver read access; any failure, such as
 * the file lying outside the provider's configured paths, is only logged.
 */
package com.dortemex.squirrelsleep.core.ext

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.LogUtils
import java.io.File

fun Activity.shareFile(file: File) {
    try {
        val intent =
            Intent(Intent.ACTION_SEND)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val share_intent_uri =
            FileProvider.getUriForFile(
                this,
                packageName + ".fileprovider",
                file
            )
        intent.putExtra(Intent.EXTRA_STREAM, share_intent_uri)
        intent.type = "*/*" // 此处可发送多种文件
        startActivity(Intent.createChooser(intent, "分享"))
    } catch (e: Throwable) {
        LogUtils.e(e.stackTraceToString())
    }
}
