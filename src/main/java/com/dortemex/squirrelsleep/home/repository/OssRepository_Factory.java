/*
 * Builds an OssRepository: get() asks the provider for an OssService and hands it to newInstance,
 * which calls the constructor.
 */
package com.dortemex.squirrelsleep.home.repository;

import com.dortemex.squirrelsleep.home.service.OssService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class OssRepository_Factory implements Factory<OssRepository> {
  private final Provider<OssService> serviceProvider;

  public OssRepository_Factory(Provider<OssService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public OssRepository get() {
    // Nothing is cached here, so each call fetches a service and returns a new repository.
    return newInstance(serviceProvider.get());
  }

  public static OssRepository_Factory create(Provider<OssService> serviceProvider) {
    return new OssRepository_Factory(serviceProvider);
  }

  public static OssRepository newInstance(OssService service) {
    return new OssRepository(service);
  }
}
