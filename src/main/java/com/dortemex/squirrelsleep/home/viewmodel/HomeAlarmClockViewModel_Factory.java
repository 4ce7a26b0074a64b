/*
 * Dagger factory for HomeAlarmClockViewModel. It keeps an AppConfigRepository provider, and get
 * resolves it and hands the repository to newInstance, which runs the view model's constructor.
 */
package com.dortemex.squirrelsleep.home.viewmodel;

import com.dortemex.squirrelsleep.home.repository.AppConfigRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class HomeAlarmClockViewModel_Factory implements Factory<HomeAlarmClockViewModel> {
  private final Provider<AppConfigRepository> appConfigRepositoryProvider;

  public HomeAlarmClockViewModel_Factory(
      Provider<AppConfigRepository> appConfigRepositoryProvider) {
    this.appConfigRepositoryProvider = appConfigRepositoryProvider;
  }

  @Override
  public HomeAlarmClockViewModel get() {
    // The provider is read on every call, so constructing the factory does not itself obtain a
    // repository.
    return newInstance(appConfigRepositoryProvider.get());
  }

  public static HomeAlarmClockViewModel_Factory create(
      Provider<AppConfigRepository> appConfigRepositoryProvider) {
    return new HomeAlarmClockViewModel_Factory(appConfigRepositoryProvider);
  }

  /**
   * Static, so code holding a repository can build the view model without a provider.
   */
  public static HomeAlarmClockViewModel newInstance(AppConfigRepository appConfigRepository) {
    return new HomeAlarmClockViewModel(appConfigRepository);
  }
}
