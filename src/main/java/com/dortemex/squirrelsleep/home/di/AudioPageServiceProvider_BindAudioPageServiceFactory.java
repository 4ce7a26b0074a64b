/*
 * Supplies AudioService to the dependency graph by delegating to the AudioPageServiceProvider it
 * was built with. create and the constructor both wrap the given provider, and get() routes
 * through the static bindAudioPageService.
 */
package com.dortemex.squirrelsleep.home.di;

import com.dortemex.squirrelsleep.home.service.AudioService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Keeps no instance, so each get() calls the provider's provideAudioService again and any reuse
 * depends on the provider.
 */
@DaggerGenerated
public final class AudioPageServiceProvider_BindAudioPageServiceFactory implements Factory<AudioService> {
  private final AudioPageServiceProvider provider;

  public AudioPageServiceProvider_BindAudioPageServiceFactory(AudioPageServiceProvider provider) {
    this.provider = provider;
  }

  @Override
  public AudioService get() {
    return bindAudioPageService(provider);
  }

  public static AudioPageServiceProvider_BindAudioPageServiceFactory create(
      AudioPageServiceProvider provider) {
    return new AudioPageServiceProvider_BindAudioPageServiceFactory(provider);
  }

  /**
   * Static, so code that already holds a provider can get the service without building a factory.
   */
  public static AudioService bindAudioPageService(AudioPageServiceProvider instance) {
    return Preconditions.f(instance.provideAudioService());
  }
}
