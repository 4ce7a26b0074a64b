/*
 * Dagger factory for PayVipViewModel. It keeps a PayRepository provider, and get resolves it and
 * forwards the repository to newInstance, which calls the constructor.
 */
package com.dortemex.squirrelsleep.home.viewmodel;

import com.dortemex.squirrelsleep.home.repository.PayRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class PayVipViewModel_Factory implements Factory<PayVipViewModel> {
  private final Provider<PayRepository> payRepositoryProvider;

  public PayVipViewModel_Factory(Provider<PayRepository> payRepositoryProvider) {
    this.payRepositoryProvider = payRepositoryProvider;
  }

  @Override
  public PayVipViewModel get() {
    // The provider is consulted on each call, not at construction.
    return newInstance(payRepositoryProvider.get());
  }

  public static PayVipViewModel_Factory create(Provider<PayRepository> payRepositoryProvider) {
    return new PayVipViewModel_Factory(payRepositoryProvider);
  }

  /**
   * Static, so an existing repository can be used without a provider.
   */
  public static PayVipViewModel newInstance(PayRepository payRepository) {
    return new PayVipViewModel(payRepository);
  }
}
