/*
 * Provides a shared OkHttp client whose interceptor rewrites OSS file URLs before each request is
 * sent. The interceptor looks up each request's OSS path in signedUrlCache and uses any URL held
 * there in place of the requested one. If that URL's Expires time, in seconds, has passed,
 * ossService is asked for a newly signed URL, which is cached under its own path. Either way,
 * &Expires=<digits> is removed before the request proceeds.
 */
package com.dortemex.squirrelsleep.core.oss

import com.dortemex.squirrelsleep.core.ext.extractOssPath
import com.dortemex.squirrelsleep.core.network.RetrofitClient
import com.dortemex.squirrelsleep.core.oss.model.OssFileUrlRequest
import com.dortemex.squirrelsleep.core.oss.service.CoreOssService
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

val ossService: CoreOssService = RetrofitClient.createService(CoreOssService::class.java)

/**
 * Keys are extractOssPath of a URL and values are the full signed URL. The interceptor reads and
 * writes it on every request.
 */
val signedUrlCache = mutableMapOf<String, String>()

val httpClient: OkHttpClient = run {
    OkHttpClient.Builder()

        .connectTimeout(5L, TimeUnit.SECONDS)
        .readTimeout(5L, TimeUnit.SECONDS)
        .writeTimeout(5L, TimeUnit.SECONDS)
        .addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                var request: Request = chain.request()
                var requestUrl = request.url.toString()
                val currentOssPath= extractOssPath(requestUrl)

                signedUrlCache[currentOssPath]?.let { requestUrl = it }



                // Any failure yields 0L, which counts as not expired. That covers no Expires
                // match, where the !! throws, and empty digits, where toLong throws. Example:
                // Expires=1700000000 is compared as 1700000000000 ms.
                val expireAt = runCatching {
                    if (requestUrl.isEmpty()) {
                        0L
                    } else {
                        Regex("(?<=Expires=)(\\d*)").find(requestUrl)!!.value.toLong()
                    }
                }.getOrDefault(0L)



                // Expires is in seconds since the epoch.
                if (expireAt != 0L && expireAt * 1000 < System.currentTimeMillis()) {

                    // Expired: ask the service for a freshly signed url, falling back to the current one
                    val resUrl = runBlocking {
                        // The call falls back to requestUrl if it throws, if data is null, or if
                        // the path is shorter than four characters, because substring throws.
                        // runBlocking holds this OkHttp thread until one of these happens.
                        runCatching {
                            ossService.getOssFileUrl(
                                OssFileUrlRequest(
                                    ossFilePath = currentOssPath,
                                    contentType = when (currentOssPath.substring(0,4)) {
                                        "jpeg","jpg/", "png/" -> "image"
                                        else -> "audio"
                                    }
                                )
                            ).data!!
                        }.getOrDefault(requestUrl)
                    }


                    // On fallback this stores the still-expired URL, so the next request for that
                    // path asks for a refresh again.
                    signedUrlCache[extractOssPath(resUrl)] = resUrl
                    // newBuilder(String) resolves the link against the request URL and returns
                    // null if it can't be parsed, which leaves the request unchanged. Only an
                    // Expires preceded by & is removed, so ?x=1&Expires=9&s=2 becomes ?x=1&s=2.
                    val newUrl = request.url.newBuilder("$resUrl".replace("&Expires=\\d*".toRegex(), ""))?.build()
                    if (newUrl != null) {
                        request = request.newBuilder().url(newUrl).build()
                    }
                }else {
                    // Still valid: the url held for this path (a re-signed one) or the request's own.
                    val newUrl = request.url.newBuilder(requestUrl.replace("&Expires=\\d*".toRegex(), ""))?.build()
                    if (newUrl != null) {
                        request = request.newBuilder().url(newUrl).build()
                    }
                }


                return chain.proceed(request);
            }
        })
        .build()
}
