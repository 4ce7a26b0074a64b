/*
 * Builds a PayRepository: get() asks the provider for a PayService and hands it to newInstance,
 * which calls the constructor.
 */
package com.dortemex.squirrelsleep.home.repository;

import com.dortemex.squirrelsleep.home.service.PayService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class PayRepository_Factory implements Factory<PayRepository> {
  private final Provider<PayService> serviceProvider;

  public PayRepository_Factory(Provider<PayService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public PayRepository get() {
    // Nothing is cached here, so each call fetches a service and returns a new repository.
    return newInstance(serviceProvider.get());
  }

  public static PayRepository_Factory create(Provider<PayService> serviceProvider) {
    return new PayRepository_Factory(serviceProvider);
  }

  public static PayRepository newInstance(PayService service) {
    return new PayRepository(service);
  }
}
