/*
 * Builds an AudioPageRepository: get() asks the provider for an AudioService and hands it to
 * newInstance, which calls the repository constructor.
 */
package com.dortemex.squirrelsleep.home.repository;

import com.dortemex.squirrelsleep.home.service.AudioService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class AudioPageRepository_Factory implements Factory<AudioPageRepository> {
  private final Provider<AudioService> serviceProvider;

  public AudioPageRepository_Factory(Provider<AudioService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public AudioPageRepository get() {
    // Nothing is cached here, so every call fetches a service from the provider and returns a new
    // repository.
    return newInstance(serviceProvider.get());
  }

  public static AudioPageRepository_Factory create(Provider<AudioService> serviceProvider) {
    return new AudioPageRepository_Factory(serviceProvider);
  }

  public static AudioPageRepository newInstance(AudioService service) {
    return new AudioPageRepository(service);
  }
}
