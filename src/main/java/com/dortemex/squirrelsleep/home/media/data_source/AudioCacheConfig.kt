/*
 * Keeps two ExoPlayer disk caches, one for music and one for sound effects, each in its own folder
 * under the audio cache path with least-recently-used eviction. createCacheDataSourceFactory picks
 * one by play type, keys entries by the URI after stripQuery, and reads through to the given
 * upstream factory. Each get call raises a reference count and each matching release lowers it, so
 * the shared SimpleCache is closed only when the count reaches zero, or at once by releaseCaches.
 */
package com.dortemex.squirrelsleep.home.media.data_source

import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.core.ext.AudioCachePath
import com.dortemex.squirrelsleep.home.media.util.stripQuery
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

object AudioCacheConfig {
    // 音频缓存文件地址
    private val audioCache by AudioCachePath
    private var musicCache: Cache? = null
    private var soundEffectCache: Cache? = null
    /**
     * Counts get calls not yet matched by a release; createCacheDataSourceFactory adds one for
     * every factory it builds.
     */
    private var musicRefCount = 0
    private var soundEffectRefCount = 0
    // 最大缓存容量，这里设置为512MB
    private var maxCacheSize  = (1024 * 1024 * 512).toLong()

    fun createCacheDataSourceFactory(
        playType: Int,
        dataSource: DataSource.Factory
    ): CacheDataSource.Factory {
        return CacheDataSource.Factory().apply {
            setCacheKeyFactory { dataSpec -> resolveCacheKey(this@AudioCacheConfig,dataSpec) }
            // 1 为音乐，其余为音效
            if (playType == 1) {
                setCache(getMusicCache())
            } else {
                setCache(getSoundEffectCache())
            }
            setUpstreamDataSourceFactory(dataSource)
            // After an error reading the cache, the source falls back to upstream rather than
            // failing playback.
            setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        }
    }

    private fun resolveCacheKey(
        audioCacheConfig: AudioCacheConfig,
        dataSpec: DataSpec,
    ): String {
        // A null from stripQuery throws at the !!, and runCatching turns that into the plain URI
        // string as the key.
        return runCatching {
            stripQuery(dataSpec.uri.toString())!!
        }.getOrElse {
            dataSpec.uri.toString()
        }
    }


    @Synchronized
    fun getMusicCache(): Cache {
        musicRefCount++
        if (musicCache == null) {
            // Built only once while referenced, since ExoPlayer lets only one SimpleCache hold a
            // folder at a time.
            musicCache = SimpleCache(
                File(audioCache, "music"),
                LeastRecentlyUsedCacheEvictor(maxCacheSize),
                StandaloneDatabaseProvider(Utils.getApp())
            )
        }
        return musicCache!!
    }

    @Synchronized
    fun getSoundEffectCache(): Cache {
        soundEffectRefCount++
        if (soundEffectCache == null) {
            soundEffectCache = SimpleCache(
                File(audioCache, "soundEffect"),
                LeastRecentlyUsedCacheEvictor(maxCacheSize),
                StandaloneDatabaseProvider(Utils.getApp()))
        }
        return soundEffectCache!!
    }

    fun getMaxCacheSize(): Long {
        return maxCacheSize;
    }

    @Synchronized
    fun releaseCaches() {
        musicRefCount = 0
        soundEffectRefCount = 0
        soundEffectCache?.release()
        musicCache?.release()
        soundEffectCache = null
        musicCache = null
    }

    @Synchronized
    fun releaseMusicCache() {
        if (musicRefCount > 0) musicRefCount--
        if (musicRefCount <= 0) {
            musicCache?.release()
            musicCache = null
        }
    }

    @Synchronized
    fun releaseSoundEffectCache() {
        if (soundEffectRefCount > 0) soundEffectRefCount--
        if (soundEffectRefCount <= 0) {
            soundEffectCache?.release()
            soundEffectCache = null
        }
    }

    /**
     * Only caches built after this call use the new size; a live cache keeps the evictor it was
     * built with.
     */
    fun setMaxCacheSize(size: Long) {
        maxCacheSize = size;
    }
}
