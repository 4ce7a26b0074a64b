/*
 * Dagger factory for MembershipRedeemViewModel. It keeps a PayRepository provider, and get
 * resolves it and passes the repository to newInstance, which runs the constructor.
 */
package com.dortemex.squirrelsleep.home.viewmodel;

import com.dortemex.squirrelsleep.home.repository.PayRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class MembershipRedeemViewModel_Factory implements Factory<MembershipRedeemViewModel> {
  private final Provider<PayRepository> payRepositoryProvider;

  public MembershipRedeemViewModel_Factory(Provider<PayRepository> payRepositoryProvider) {
    this.payRepositoryProvider = payRepositoryProvider;
  }

  @Override
  public MembershipRedeemViewModel get() {
    // The provider is read per call, so building the factory obtains no repository.
    return newInstance(payRepositoryProvider.get());
  }

  public static MembershipRedeemViewModel_Factory create(
      Provider<PayRepository> payRepositoryProvider) {
    return new MembershipRedeemViewModel_Factory(payRepositoryProvider);
  }

  /**
   * Static path for callers that already hold a repository.
   */
  public static MembershipRedeemViewModel newInstance(PayRepository payRepository) {
    return new MembershipRedeemViewModel(payRepository);
  }
}
