/*
 * Hilt module in the ViewModel component that supplies HelpFeedbackService from
 * RetrofitClient.createService; it has no scope, so every injection calls createService again.
 */
package com.dortemex.squirrelsleep.home.di

import com.dortemex.squirrelsleep.core.network.RetrofitClient
import com.dortemex.squirrelsleep.home.service.HelpFeedbackService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent

@Module
@InstallIn(ViewModelComponent::class)
class HelpFeedbackServiceProvider {

    @Provides
    fun provideHelpFeedbackService(
    ): HelpFeedbackService = RetrofitClient.createService(HelpFeedbackService::class.java)
}
