/*
 * Dagger factory for HomeHelpAsleepTabViewModel. An AudioPageRepository provider is stored, and
 * get resolves it and passes the repository to newInstance, which calls the constructor.
 */
package com.dortemex.squirrelsleep.home.viewmodel;

import com.dortemex.squirrelsleep.home.repository.AudioPageRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class HomeHelpAsleepTabViewModel_Factory implements Factory<HomeHelpAsleepTabViewModel> {
  private final Provider<AudioPageRepository> audioPageRepositoryProvider;

  public HomeHelpAsleepTabViewModel_Factory(
      Provider<AudioPageRepository> audioPageRepositoryProvider) {
    this.audioPageRepositoryProvider = audioPageRepositoryProvider;
  }

  @Override
  public HomeHelpAsleepTabViewModel get() {
    // The provider is consulted per call rather than in the constructor, so building the factory
    // yields no repository yet.
    return newInstance(audioPageRepositoryProvider.get());
  }

  public static HomeHelpAsleepTabViewModel_Factory create(
      Provider<AudioPageRepository> audioPageRepositoryProvider) {
    return new HomeHelpAsleepTabViewModel_Factory(audioPageRepositoryProvider);
  }

  /**
   * Static, allowing construction from an existing repository without any provider.
   */
  public static HomeHelpAsleepTabViewModel newInstance(AudioPageRepository audioPageRepository) {
    return new HomeHelpAsleepTabViewModel(audioPageRepository);
  }
}
