/*
 * Callers send type, the lowercase string, not the constant's name.
 */
package com.dortemex.squirrelsleep.home.repository

/**
 * What an upload is for, sent as the multipart contentType part of /api/oss/upload.
 */
enum class UploadFileTypeEnum(val type: String) {
    IMAGE("image"),
    CUSTOM("custom"),
}
