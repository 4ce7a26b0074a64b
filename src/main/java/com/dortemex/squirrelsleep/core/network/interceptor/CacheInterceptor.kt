/*
 * Catches a failed GET, asks the HTTP cache alone for a stored reply, and rethrows the failure
 * with that reply's JSON as its message.
 */
package com.dortemex.squirrelsleep.core.network.interceptor

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * Offline fallback: when a GET can't reach the backend, the last reply kept in the client's disk
 * cache is handed on as the message of the connection error, as decoded JSON, which
 * whenConnectErrorTryCacheData parses. Without a cached reply the error goes on unchanged.
 */
class CacheInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        try {
            return chain.proceed(request)
        } catch (e: Exception) {
            // Only connection and unknown-host failures of a GET qualify; a timeout, or any
            // failure of a POST, is rethrown as it was.
            if (request.method != "GET" || (e !is ConnectException && e !is UnknownHostException)) throw e
            val cached = chain.proceed(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build())
            val body = cached.body?.string()
            // With nothing stored, FORCE_CACHE gets OkHttp's unsuccessful 504 reply, so the
            // original error goes on.
            if (!cached.isSuccessful || body == null) throw e
            // A stored reply that still carries the Encrypt-Type mark is decoded; one that can't
            // be decoded ends in XxTeaParseException instead.
            val json = if (cached.header(XXTeaInterceptor.HEADER) == XXTeaInterceptor.ENCRYPT_TYPE) {
                XXTeaInterceptor.decode(body)
            } else body
            throw if (e is UnknownHostException) UnknownHostException(json) else ConnectException(json)
        }
    }
}
