/*
 * Dagger factory for the String key from MembershipRedeemViewModel_HiltModules.KeyModule. get and
 * the static provide both return the module's value after Preconditions.f, and create hands back
 * one shared factory.
 */
package com.dortemex.squirrelsleep.home.viewmodel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class MembershipRedeemViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MembershipRedeemViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.f(MembershipRedeemViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class delays creating INSTANCE until create first touches it.
   */
  private static final class InstanceHolder {
    private static final MembershipRedeemViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MembershipRedeemViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
