/*
 * Singleton-scoped Hilt module that supplies the OSS Retrofit service and a repository that wraps
 * it; each is built once per application component.
 */
package com.dortemex.squirrelsleep.home.di

import com.dortemex.squirrelsleep.core.network.RetrofitClient
import com.dortemex.squirrelsleep.home.repository.OssRepository
import com.dortemex.squirrelsleep.home.service.OssService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object OssRepoProvider {

    @Provides
    @Singleton
    fun provideOssService(): OssService =
        RetrofitClient.createService(OssService::class.java)

    /**
     * Calls provideOssService directly instead of taking it as an injected parameter. This makes a
     * separate createService call, not a use of Dagger's cached instance.
     */
    @Provides
    @Singleton
    fun provideOssRepository(): OssRepository =
        OssRepository(this.provideOssService())
}
