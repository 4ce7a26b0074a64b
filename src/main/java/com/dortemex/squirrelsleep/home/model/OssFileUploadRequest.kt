/*
 * Carries the original file name, a path prefix and the content type for an upload request.
 */
package com.dortemex.squirrelsleep.home.model

data class OssFileUploadRequest(
    val originFileName: String,
    val pathPrefix: String,
    val contentType: String
)
