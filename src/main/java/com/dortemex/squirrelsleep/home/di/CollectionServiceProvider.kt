/*
 * Hilt module in the application-wide singleton component that supplies CollectionService from
 * RetrofitClient.createService; @Singleton makes the method run once, and every injection shares
 * that instance.
 */
package com.dortemex.squirrelsleep.home.di

import com.dortemex.squirrelsleep.core.network.RetrofitClient
import com.dortemex.squirrelsleep.home.service.CollectionService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
class CollectionServiceProvider {
    
    @Provides
    @Singleton
    fun provideCollectionService(): CollectionService {
        return RetrofitClient.createService(CollectionService::class.java)
    }
}
