/*
 * Gives ViewModel-scoped Hilt injection a LoginService that the shared Retrofit client builds.
 */
package com.dortemex.squirrelsleep.login.di

import com.dortemex.squirrelsleep.core.network.RetrofitClient
import com.dortemex.squirrelsleep.login.service.LoginService

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent

@Module
@InstallIn(ViewModelComponent::class)
class LoginServiceProvider {

  /**
   * No scope annotation, so every injection request calls createService again.
   */
  @Provides
  fun provideLoginService(): LoginService {
    return RetrofitClient.createService(LoginService::class.java)
  }
}
