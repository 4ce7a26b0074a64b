/*
 * Holds the OSS file path and content type that are sent together as one request body.
 */
package com.dortemex.squirrelsleep.core.oss.model

data class OssFileUrlRequest(
    val ossFilePath: String,
    val contentType: String
)
