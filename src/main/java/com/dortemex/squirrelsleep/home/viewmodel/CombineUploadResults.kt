/*
 * Merges two upload results into one. A Failure carrying a Throwable wins, with result1 checked
 * before result2. Two OssFileUploadParams values are paired in argument order, and anything else
 * becomes a Failure with a NullPointerException.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.OssFileUploadParams

private fun combineUploadResults(
    result1: BaseResponseResult<OssFileUploadParams>,
    result2: BaseResponseResult<OssFileUploadParams>
): BaseResponseResult<Pair<OssFileUploadParams, OssFileUploadParams>> {
    return when {
        // For example, Success(a) with Failure(e) yields Failure(e).
        result1 is BaseResponseResult.Failure && result1.value is Throwable -> {
            BaseResponseResult.Failure(result1.value as Throwable)
        }
        result2 is BaseResponseResult.Failure && result2.value is Throwable -> {
            BaseResponseResult.Failure(result2.value as Throwable)
        }
        result1.value is OssFileUploadParams && result2.value is OssFileUploadParams -> {
            BaseResponseResult.Success(Pair(result1.value as OssFileUploadParams, result2.value as OssFileUploadParams))
        }
        else ->BaseResponseResult.Failure( NullPointerException())
    }
}
