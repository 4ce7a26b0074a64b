/*
 * Dagger factory for HelpAsleepEffectDescViewModel. It keeps one AudioPageRepository provider, and
 * get resolves it and passes the repository to newInstance, which runs the constructor.
 */
package com.dortemex.squirrelsleep.home.viewmodel;

import com.dortemex.squirrelsleep.home.repository.AudioPageRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class HelpAsleepEffectDescViewModel_Factory implements Factory<HelpAsleepEffectDescViewModel> {
  private final Provider<AudioPageRepository> audioPageRepositoryProvider;

  public HelpAsleepEffectDescViewModel_Factory(
      Provider<AudioPageRepository> audioPageRepositoryProvider) {
    this.audioPageRepositoryProvider = audioPageRepositoryProvider;
  }

  @Override
  public HelpAsleepEffectDescViewModel get() {
    // The provider is queried on each call rather than at construction, so building the factory
    // does not build a repository.
    return newInstance(audioPageRepositoryProvider.get());
  }

  public static HelpAsleepEffectDescViewModel_Factory create(
      Provider<AudioPageRepository> audioPageRepositoryProvider) {
    return new HelpAsleepEffectDescViewModel_Factory(audioPageRepositoryProvider);
  }

  /**
   * Static, so callers that already hold a repository can bypass the provider.
   */
  public static HelpAsleepEffectDescViewModel newInstance(AudioPageRepository audioPageRepository) {
    return new HelpAsleepEffectDescViewModel(audioPageRepository);
  }
}
