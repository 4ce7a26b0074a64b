/*
 * A Glide model loader that turns any String into a fetch through the app's shared OkHttp client,
 * cached under a RemoveTokenGlideUrl key.
 */
package com.dortemex.squirrelsleep.core.glide

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.dortemex.squirrelsleep.core.oss.httpClient
import java.io.InputStream
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

class OkHttpUrlLoader(private val client: Call.Factory) : ModelLoader<String, InputStream> {

    // 处理 URL 请求构建
    override fun buildLoadData(
        model: String,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream>? {

        // One object serves as both cache key and request: the fetcher requests the full original
        // string, while the cache key drops the query.
        val glideUrl = RemoveTokenGlideUrl(model)
        return ModelLoader.LoadData(glideUrl, OkHttpStreamFetcher(client, glideUrl))

    }

    // 是否处理该 URL
    override fun handles(model: String): Boolean {
        // Claims every String, so after the registry replace no other String loader is tried.
        return true

    }

    // Factory，用于 Glide 注册
    class Factory : ModelLoaderFactory<String, InputStream>, Call.Factory {
        private val client: OkHttpClient = httpClient


        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, InputStream> {

            return OkHttpUrlLoader(this)
        }

        /**
         * There is nothing to release here, because the client is the shared httpClient.
         */
        override fun teardown() {

        }

        override fun newCall(request: Request): Call {
            return client.newCall(request)
        }
    }
}
