/*
 * Builds HomeSleepTrendsViewModel instances for Dagger. The factory stores a
 * HomeSleepMonitorRepository provider and an UploadFileRepository provider. On every get it
 * resolves both, in that order, and passes the pair to newInstance, which calls the view model's
 * two-argument constructor. create wraps the providers without resolving either, so no repository
 * exists until get runs.
 */
package com.dortemex.squirrelsleep.home.viewmodel;

import com.dortemex.squirrelsleep.home.repository.HomeSleepMonitorRepository;
import com.dortemex.squirrelsleep.home.repository.UploadFileRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class HomeSleepTrendsViewModel_Factory implements Factory<HomeSleepTrendsViewModel> {
  private final Provider<HomeSleepMonitorRepository> homeSleepMonitorRepositoryProvider;

  private final Provider<UploadFileRepository> uploadFileRepositoryProvider;

  public HomeSleepTrendsViewModel_Factory(
      Provider<HomeSleepMonitorRepository> homeSleepMonitorRepositoryProvider,
      Provider<UploadFileRepository> uploadFileRepositoryProvider) {
    this.homeSleepMonitorRepositoryProvider = homeSleepMonitorRepositoryProvider;
    this.uploadFileRepositoryProvider = uploadFileRepositoryProvider;
  }

  @Override
  public HomeSleepTrendsViewModel get() {
    // Both providers are queried on each call, so a later get may receive different repositories
    // if the providers return new objects.
    return newInstance(homeSleepMonitorRepositoryProvider.get(), uploadFileRepositoryProvider.get());
  }

  public static HomeSleepTrendsViewModel_Factory create(
      Provider<HomeSleepMonitorRepository> homeSleepMonitorRepositoryProvider,
      Provider<UploadFileRepository> uploadFileRepositoryProvider) {
    return new HomeSleepTrendsViewModel_Factory(homeSleepMonitorRepositoryProvider, uploadFileRepositoryProvider);
  }

  /**
   * The argument order matches the constructor, monitor repository first and upload repository
   * second; swapping the providers in create would not compile because the types differ.
   */
  public static HomeSleepTrendsViewModel newInstance(
      HomeSleepMonitorRepository homeSleepMonitorRepository,
      UploadFileRepository uploadFileRepository) {
    return new HomeSleepTrendsViewModel(homeSleepMonitorRepository, uploadFileRepository);
  }
}
