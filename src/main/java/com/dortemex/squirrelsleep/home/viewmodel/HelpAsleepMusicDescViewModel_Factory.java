/*
 * Dagger factory for HelpAsleepMusicDescViewModel. It stores an AudioPageRepository provider, and
 * get resolves that provider and forwards the repository to newInstance, which calls the
 * constructor.
 */
package com.dortemex.squirrelsleep.home.viewmodel;

import com.dortemex.squirrelsleep.home.repository.AudioPageRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class HelpAsleepMusicDescViewModel_Factory implements Factory<HelpAsleepMusicDescViewModel> {
  private final Provider<AudioPageRepository> audioPageRepositoryProvider;

  public HelpAsleepMusicDescViewModel_Factory(
      Provider<AudioPageRepository> audioPageRepositoryProvider) {
    this.audioPageRepositoryProvider = audioPageRepositoryProvider;
  }

  @Override
  public HelpAsleepMusicDescViewModel get() {
    // Resolution happens per call, not when the factory is built, so holding a factory creates no
    // repository.
    return newInstance(audioPageRepositoryProvider.get());
  }

  public static HelpAsleepMusicDescViewModel_Factory create(
      Provider<AudioPageRepository> audioPageRepositoryProvider) {
    return new HelpAsleepMusicDescViewModel_Factory(audioPageRepositoryProvider);
  }

  /**
   * Static entry for callers that already have a repository and need no provider.
   */
  public static HelpAsleepMusicDescViewModel newInstance(AudioPageRepository audioPageRepository) {
    return new HelpAsleepMusicDescViewModel(audioPageRepository);
  }
}
