/*
 * Builds HomeViewModel instances for Dagger. The factory holds an AudioPageRepository provider and
 * a PayRepository provider. get resolves them in that order and gives both to newInstance, which
 * calls the constructor, while create merely stores the providers.
 */
package com.dortemex.squirrelsleep.home.viewmodel;

import com.dortemex.squirrelsleep.home.repository.AudioPageRepository;
import com.dortemex.squirrelsleep.home.repository.PayRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<AudioPageRepository> audioPageRepositoryProvider;

  private final Provider<PayRepository> payRepositoryProvider;

  public HomeViewModel_Factory(Provider<AudioPageRepository> audioPageRepositoryProvider,
      Provider<PayRepository> payRepositoryProvider) {
    this.audioPageRepositoryProvider = audioPageRepositoryProvider;
    this.payRepositoryProvider = payRepositoryProvider;
  }

  @Override
  public HomeViewModel get() {
    // Resolution happens on every call, not when the factory is built, so each view model gets the
    // repositories the providers yield at that moment.
    return newInstance(audioPageRepositoryProvider.get(), payRepositoryProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<AudioPageRepository> audioPageRepositoryProvider,
      Provider<PayRepository> payRepositoryProvider) {
    return new HomeViewModel_Factory(audioPageRepositoryProvider, payRepositoryProvider);
  }

  /**
   * Static, so code that already has both repositories can build the view model directly.
   */
  public static HomeViewModel newInstance(AudioPageRepository audioPageRepository,
      PayRepository payRepository) {
    return new HomeViewModel(audioPageRepository, payRepository);
  }
}
