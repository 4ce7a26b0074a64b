/*
 * Hilt module in the ViewModel component that supplies AudioService from
 * RetrofitClient.createService; it has no scope, so each injection calls createService again.
 */
package com.dortemex.squirrelsleep.home.di

import com.dortemex.squirrelsleep.core.network.RetrofitClient
import com.dortemex.squirrelsleep.home.service.AudioService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent

@Module
@InstallIn(ViewModelComponent::class)
class AudioPageServiceProvider {

    @Provides
    fun provideAudioService(
    ): AudioService = RetrofitClient.createService(AudioService::class.java)
}
