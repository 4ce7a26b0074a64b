/*
 * Rewrites JSON request bodies as XXTEA Base64 text marked with the Encrypt-Type header. Replies
 * carrying that header have their body decoded back to JSON and the header dropped. decode is also
 * used by CacheInterceptor for stored replies.
 */
package com.dortemex.squirrelsleep.core.network.interceptor

import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.core.R
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.xxtea.XXTEA

/**
 * JSON request bodies travel XXTEA-encoded (Base64 text) and replies marked with the
 * Encrypt-Type header are decoded back to JSON here. A reply that can't be decoded fails with
 * XxTeaParseException.
 */
class XXTeaInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val body = request.body
        // The json subtype matches application/json with any charset; other bodies, and requests
        // with none, are sent unchanged.
        if (body != null && body.contentType()?.subtype == "json") {
            val buffer = okio.Buffer()
            // The body is copied into a buffer so its text can be read before the encoded body
            // replaces it.
            body.writeTo(buffer)
            request = request.newBuilder()
                .header(HEADER, ENCRYPT_TYPE)
                .method(request.method, encode(buffer.readUtf8()).toRequestBody(TEXT))
                .build()
        }
        val response = chain.proceed(request)
        val responseBody = response.body
        if (response.header(HEADER) != ENCRYPT_TYPE || responseBody == null) return response
        // string() reads and closes the original body, which is why a new body is built; a failed
        // decode throws before any reply is returned.
        val json = decode(responseBody.string())
        return response.newBuilder()
            .removeHeader(HEADER)
            .body(json.toResponseBody(JSON))
            .build()
    }

    companion object {
        const val HEADER = "Encrypt-Type"
        const val ENCRYPT_TYPE = "xxtea"
        private val TEXT = "text/plain; charset=utf-8".toMediaType()
        private val JSON = "application/json; charset=utf-8".toMediaType()

        private val key: String
            get() = Utils.getApp().getString(R.string.xxtea_key)

        fun encode(plain: String): String = XXTEA.encryptToBase64String(plain, key)

        /**
         * An exception from the library and a null result both become XxTeaParseException.
         */
        fun decode(encoded: String): String =
            runCatching { XXTEA.decryptBase64StringToString(encoded, key) }.getOrNull()
                ?: throw NetWorkException.XxTeaParseException("回复解码失败")
    }
}
