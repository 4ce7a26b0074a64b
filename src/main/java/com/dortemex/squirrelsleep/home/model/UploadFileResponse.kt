/*
 * Describes an uploaded file by filed, name, objectPath, size, type, duration and authAccessUrl.
 */
package com.dortemex.squirrelsleep.home.model

data class UploadFileResponse(
    val filed: Int,
    val name: String,
    val objectPath: String,
    val size: Int,
    val type: String,
    val duration: Int,
    val authAccessUrl: String
)
