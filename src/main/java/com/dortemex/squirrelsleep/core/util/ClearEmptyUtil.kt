/*
 * Recursively removes empty directories, children before parents, so a parent left empty by that
 * pass is removed too. Regular files are never deleted, and a missing path or a plain file returns
 * with no change.
 */
package com.dortemex.squirrelsleep.core.util

import java.io.File

object ClearEmptyUtil {
    fun clearEmptyDirectories(directoryPath: String) {
        val directory = File(directoryPath)
        if (!directory.exists() || !directory.isDirectory) {
            return
        }
        directory.listFiles()?.forEach {
            if (it.isDirectory) {
                clearEmptyDirectories(it.absolutePath)
            }
        }
        if (directory.list()?.isEmpty() == true) {
            directory.delete()
        }
    }
}
