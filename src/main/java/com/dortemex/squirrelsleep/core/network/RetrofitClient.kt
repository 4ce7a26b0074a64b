/*
 * Lazily builds a single Retrofit instance from a base URL and an optional disk-cache path read
 * through delegates. It is backed by an OkHttp client with fixed 5-second timeouts and a chain of
 * interceptors. createService and callFactory both go through the same lazy Retrofit, so the first
 * use of either builds the client, and later changes to the delegated values are not picked up.
 */
package com.dortemex.squirrelsleep.core.network

import android.text.TextUtils
import com.dortemex.squirrelsleep.core.ext.BaseUrlDelegate
import com.dortemex.squirrelsleep.core.ext.OkhttpCachePath
import com.dortemex.squirrelsleep.core.network.config_moshi.moshi
import com.dortemex.squirrelsleep.core.network.interceptor.CacheInterceptor
import com.dortemex.squirrelsleep.core.network.interceptor.CommonParamsInterceptor
import com.dortemex.squirrelsleep.core.network.interceptor.DynamicTimeoutInterceptor
import com.dortemex.squirrelsleep.core.network.interceptor.XXTeaInterceptor
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
* Retrofit配置类
*/
object RetrofitClient {
    private val urlPath by BaseUrlDelegate
    private val filePath by OkhttpCachePath
    /**
     * Kotlin's default lazy mode is synchronized, so concurrent first calls still build only one
     * Retrofit.
     */
    private val retrofitLazy = lazy { createRetrofit() }
    /**
     * Retrofit's call factory is the OkHttpClient passed to client() below, so using it shares
     * that client's connection pool and cache.
     */
    private val callFactoryLazy = lazy { retrofitLazy.value.callFactory() }
    private fun createRetrofit(): Retrofit {
        val loggingInterceptor = HttpLoggingInterceptor()
        // 日志级别设为NONE，不记录日志
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        val clientBuilder = OkHttpClient.Builder()

        // A null or empty path disables the HTTP cache. Otherwise an 8 MiB cache (1024 * 1024 * 8
        // = 8,388,608 bytes) is kept in that directory.
        if (!TextUtils.isEmpty(filePath)) {
            clientBuilder.cache(Cache(File(filePath), 1024L * 1024 * 8))
        }
        // Interceptors see requests in the order added, so the logging interceptor runs after the
        // timeout and common-parameter interceptors and before the XXTea and cache interceptors.
        val okHttpClient = clientBuilder
            .connectTimeout(5, TimeUnit.SECONDS) // 设置连接超时时间为5秒
            .readTimeout(5, TimeUnit.SECONDS)    // 设置读取超时时间为5秒
            .writeTimeout(5, TimeUnit.SECONDS)   // 设置写入超时时间为5秒
            .addInterceptor(DynamicTimeoutInterceptor()) // 添加动态超时时间的拦截器
            .addInterceptor(CommonParamsInterceptor())   // 添加公共参数的拦截器
            .addInterceptor(loggingInterceptor)          // 添加日志打印拦截器
            .addInterceptor(XXTeaInterceptor())          // 添加XXTea拦截器
            .addInterceptor(CacheInterceptor())          // 添加缓存拦截器
            .build()
        return Retrofit.Builder()
            .baseUrl(urlPath)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi)) // 使用MoshiConverterFactory进行JSON转换

            .build()
    }

    private val retrofit: Retrofit
        get() = retrofitLazy.value

    /**
     * Each call returns a new proxy for the interface, and all proxies share the one lazily built
     * Retrofit.
     */
    fun <T : Any> createService(service: Class<T>): T {
        return retrofit.create(service)
    }
    val callFactory: okhttp3.Call.Factory
        get() = callFactoryLazy.value
}
