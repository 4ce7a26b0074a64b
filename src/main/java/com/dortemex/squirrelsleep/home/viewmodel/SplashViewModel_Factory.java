/*
 * Builds SplashViewModel instances for Dagger from four repository providers: splash, audio page,
 * collection and app config. create and the constructor only store the providers. Every get
 * resolves all four, in that fixed order, and passes the results to newInstance, which calls the
 * view model's four-argument constructor. Because no provider is touched before get, building the
 * factory creates no repositories.
 */
package com.dortemex.squirrelsleep.home.viewmodel;

import com.dortemex.squirrelsleep.home.repository.AppConfigRepository;
import com.dortemex.squirrelsleep.home.repository.AudioPageRepository;
import com.dortemex.squirrelsleep.home.repository.CollectionRepository;
import com.dortemex.squirrelsleep.home.repository.SplashRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  /**
   * The four provider fields are final and set once in the constructor, so the factory never swaps
   * them after creation.
   */
  private final Provider<SplashRepository> splashRepositoryProvider;

  private final Provider<AudioPageRepository> audioPageRepositoryProvider;

  private final Provider<CollectionRepository> collectionRepositoryProvider;

  private final Provider<AppConfigRepository> appConfigRepositoryProvider;

  public SplashViewModel_Factory(Provider<SplashRepository> splashRepositoryProvider,
      Provider<AudioPageRepository> audioPageRepositoryProvider,
      Provider<CollectionRepository> collectionRepositoryProvider,
      Provider<AppConfigRepository> appConfigRepositoryProvider) {
    this.splashRepositoryProvider = splashRepositoryProvider;
    this.audioPageRepositoryProvider = audioPageRepositoryProvider;
    this.collectionRepositoryProvider = collectionRepositoryProvider;
    this.appConfigRepositoryProvider = appConfigRepositoryProvider;
  }

  @Override
  public SplashViewModel get() {
    // The providers are read left to right on every call. If one of them throws, the providers
    // after it are not reached and no view model is built.
    return newInstance(splashRepositoryProvider.get(), audioPageRepositoryProvider.get(), collectionRepositoryProvider.get(), appConfigRepositoryProvider.get());
  }

  public static SplashViewModel_Factory create(Provider<SplashRepository> splashRepositoryProvider,
      Provider<AudioPageRepository> audioPageRepositoryProvider,
      Provider<CollectionRepository> collectionRepositoryProvider,
      Provider<AppConfigRepository> appConfigRepositoryProvider) {
    return new SplashViewModel_Factory(splashRepositoryProvider, audioPageRepositoryProvider, collectionRepositoryProvider, appConfigRepositoryProvider);
  }

  /**
   * The parameter order must match the constructor's. Splash comes first and app config last, and
   * since all four types differ, a mismatch would not compile.
   */
  public static SplashViewModel newInstance(SplashRepository splashRepository,
      AudioPageRepository audioPageRepository, CollectionRepository collectionRepository,
      AppConfigRepository appConfigRepository) {
    // Static, so callers that already hold the four repositories can construct the view model
    // without any providers.
    return new SplashViewModel(splashRepository, audioPageRepository, collectionRepository, appConfigRepository);
  }
}
