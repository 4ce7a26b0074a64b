/*
 * Supplies one HomeSleepMonitorRepository for the whole app: the singleton scope in the app-wide
 * component makes Hilt build it once and share it.
 */
package com.dortemex.squirrelsleep.home.di

import com.dortemex.squirrelsleep.home.repository.HomeSleepMonitorRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object SleepMonitorRepositoryProvider {

    @Provides
    @Singleton
    fun provideSleepMonitorRepository(): HomeSleepMonitorRepository = HomeSleepMonitorRepository()
}
