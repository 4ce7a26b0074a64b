/*
 * Supplies OssService from the OssRepoProvider singleton, so no constructor arguments are needed.
 * create always returns one shared factory.
 */
package com.dortemex.squirrelsleep.home.di;

import com.dortemex.squirrelsleep.home.service.OssService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class OssRepoProvider_ProvideOssServiceFactory implements Factory<OssService> {
  @Override
  public OssService get() {
    return provideOssService();
  }

  public static OssRepoProvider_ProvideOssServiceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Each call asks the provider again; the factory caches nothing.
   */
  public static OssService provideOssService() {
    return Preconditions.f(OssRepoProvider.INSTANCE.provideOssService());
  }

  /**
   * The holder class defers building the shared factory until create() first touches it, and class
   * initialization runs it once.
   */
  private static final class InstanceHolder {
    private static final OssRepoProvider_ProvideOssServiceFactory INSTANCE = new OssRepoProvider_ProvideOssServiceFactory();
  }
}
