/*
 * Widens the connect, read and write timeouts of transfer requests to 60 seconds for that call
 * only.
 */
package com.dortemex.squirrelsleep.core.network.interceptor

import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * Uploads (multipart bodies) and file downloads (anything outside the api/ paths) get a longer
 * timeout than the client's 5 seconds; API calls keep the client's.
 */
class DynamicTimeoutInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A JSON POST to /api/user is an API call; a GET of /files/a.mp3, or a multipart POST to
        // /api/upload, is a transfer.
        val isTransfer = request.body is MultipartBody ||
            !request.url.encodedPath.startsWith("/api/")
        if (!isTransfer) return chain.proceed(request)
        // OkHttp accepts these per-call timeouts only from an application interceptor.
        return chain
            .withConnectTimeout(TRANSFER_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .withReadTimeout(TRANSFER_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .withWriteTimeout(TRANSFER_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .proceed(request)
    }

    private companion object {
        const val TRANSFER_TIMEOUT_SECONDS = 60
    }
}
