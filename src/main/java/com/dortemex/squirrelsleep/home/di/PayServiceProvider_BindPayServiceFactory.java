/*
 * Supplies PayService to the dependency graph by delegating to the PayServiceProvider given at
 * construction. The public constructor and create build the factory the same way.
 */
package com.dortemex.squirrelsleep.home.di;

import com.dortemex.squirrelsleep.home.service.PayService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Keeps no instance, so each get() calls providePayService on the provider again.
 */
@DaggerGenerated
public final class PayServiceProvider_BindPayServiceFactory implements Factory<PayService> {
  private final PayServiceProvider provider;

  public PayServiceProvider_BindPayServiceFactory(PayServiceProvider provider) {
    this.provider = provider;
  }

  @Override
  public PayService get() {
    return bindPayService(provider);
  }

  public static PayServiceProvider_BindPayServiceFactory create(PayServiceProvider provider) {
    return new PayServiceProvider_BindPayServiceFactory(provider);
  }

  /**
   * Static entry point used by get(), also callable directly with any provider instance.
   */
  public static PayService bindPayService(PayServiceProvider instance) {
    return Preconditions.f(instance.providePayService());
  }
}
