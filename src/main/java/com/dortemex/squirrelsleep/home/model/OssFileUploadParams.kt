/*
 * Immutable value holder for the bucket, target path, endpoint, region and callback details of one
 * file upload.
 */
package com.dortemex.squirrelsleep.home.model

data class OssFileUploadParams(
    val bucketName: String,
    val fileId: Long,
    val fileName: String,
    val fileOssPath: String,
    val ossEndpoint: String,
    val region: String,
    val callbackUrl: String,
    val callbackBody: String
)
