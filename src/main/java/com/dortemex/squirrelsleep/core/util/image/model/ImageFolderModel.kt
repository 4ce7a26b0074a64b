/*
 * Groups one folder's images with its id, cover Uri and display name.
 */
package com.dortemex.squirrelsleep.core.util.image.model

import android.net.Uri

data class ImageFolderModel(
    val id: Long,
    val coverUri: Uri,
    val name: String,
    val images: MutableList<ImageModel>
)
