/*
 * Dagger factory for RingtoneSelectViewModel. It stores an AudioPageRepository provider, and get
 * resolves it and passes the repository to newInstance, which calls the constructor.
 */
package com.dortemex.squirrelsleep.home.viewmodel;

import com.dortemex.squirrelsleep.home.repository.AudioPageRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class RingtoneSelectViewModel_Factory implements Factory<RingtoneSelectViewModel> {
  private final Provider<AudioPageRepository> audioPageRepositoryProvider;

  public RingtoneSelectViewModel_Factory(
      Provider<AudioPageRepository> audioPageRepositoryProvider) {
    this.audioPageRepositoryProvider = audioPageRepositoryProvider;
  }

  @Override
  public RingtoneSelectViewModel get() {
    // The provider is queried on every call, so constructing the factory does not yet obtain a
    // repository.
    return newInstance(audioPageRepositoryProvider.get());
  }

  public static RingtoneSelectViewModel_Factory create(
      Provider<AudioPageRepository> audioPageRepositoryProvider) {
    return new RingtoneSelectViewModel_Factory(audioPageRepositoryProvider);
  }

  /**
   * Static, so an already-held repository can build the view model without a provider.
   */
  public static RingtoneSelectViewModel newInstance(AudioPageRepository audioPageRepository) {
    return new RingtoneSelectViewModel(audioPageRepository);
  }
}
