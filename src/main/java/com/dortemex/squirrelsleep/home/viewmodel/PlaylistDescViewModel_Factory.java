/*
 * Dagger factory for PlaylistDescViewModel. An AudioPageRepository provider is stored, and get
 * resolves it and hands the repository to newInstance, which runs the constructor.
 */
package com.dortemex.squirrelsleep.home.viewmodel;

import com.dortemex.squirrelsleep.home.repository.AudioPageRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class PlaylistDescViewModel_Factory implements Factory<PlaylistDescViewModel> {
  private final Provider<AudioPageRepository> audioPageRepositoryProvider;

  public PlaylistDescViewModel_Factory(Provider<AudioPageRepository> audioPageRepositoryProvider) {
    this.audioPageRepositoryProvider = audioPageRepositoryProvider;
  }

  @Override
  public PlaylistDescViewModel get() {
    // The provider is read per call rather than in the constructor, so holding a factory creates
    // no repository.
    return newInstance(audioPageRepositoryProvider.get());
  }

  public static PlaylistDescViewModel_Factory create(
      Provider<AudioPageRepository> audioPageRepositoryProvider) {
    return new PlaylistDescViewModel_Factory(audioPageRepositoryProvider);
  }

  /**
   * Static, letting callers with a repository skip the provider.
   */
  public static PlaylistDescViewModel newInstance(AudioPageRepository audioPageRepository) {
    return new PlaylistDescViewModel(audioPageRepository);
  }
}
