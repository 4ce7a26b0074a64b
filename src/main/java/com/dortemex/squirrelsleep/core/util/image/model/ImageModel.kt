/*
 * Holds one image's id, content Uri, file path, name and added date.
 */
package com.dortemex.squirrelsleep.core.util.image.model

import android.net.Uri
import java.util.Date

data class ImageModel(
    val id: Long,
    val contentUri: Uri,
    val path: String,
    val name: String,
    val dataAdded: Date
) {
    companion object {
        /**
         * Wraps a bare path in placeholder fields: id 0, Uri.EMPTY, no name and the current time
         * as the added date.
         */
        fun createSimpleFileModel(path: String): ImageModel {
            return ImageModel(
                id = 0,
                contentUri = Uri.EMPTY,
                path = path,
                name = "",
                dataAdded = Date()
            )
        }
    }
}
