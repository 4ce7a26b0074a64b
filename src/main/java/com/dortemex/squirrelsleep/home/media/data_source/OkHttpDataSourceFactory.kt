/*
 * Makes an OkHttp-backed data source factory that rewrites each request URL before calling the
 * shared httpClient.
 */
package com.dortemex.squirrelsleep.home.media.data_source

import com.dortemex.squirrelsleep.core.oss.httpClient
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource

fun createOkHttpDataSourceFactory(): OkHttpDataSource.Factory {
    return OkHttpDataSource.Factory { request ->
        val url = request.url.toUrl().toString()
        val client = httpClient
        // 去掉url中的&isVip=、&audioMusic、&soundEffect参数
        val urlString=request.newBuilder().let {builder->
            url.replace("&isVip=.*?(?=&)".toRegex(),"").let {
                it.replace("&audioMusic".toRegex(),"")
            }.let {
                it.replace("&soundEffect".toRegex(),"")
            }.let {
                builder.url(it)
            }
        }

        client.newCall(urlString.build())
    }
}
