/*
 * Builds CollectionViewModel instances for Dagger. The factory holds two providers, and every get
 * call asks both providers for a repository and hands the pair to newInstance, which runs the view
 * model's constructor. create only wraps the providers and resolves neither of them.
 */
package com.dortemex.squirrelsleep.home.viewmodel;

import com.dortemex.squirrelsleep.home.repository.CollectionRepository;
import com.dortemex.squirrelsleep.home.repository.OssRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class CollectionViewModel_Factory implements Factory<CollectionViewModel> {
  private final Provider<CollectionRepository> collectionRepositoryProvider;

  private final Provider<OssRepository> ossRepositoryProvider;

  public CollectionViewModel_Factory(Provider<CollectionRepository> collectionRepositoryProvider,
      Provider<OssRepository> ossRepositoryProvider) {
    this.collectionRepositoryProvider = collectionRepositoryProvider;
    this.ossRepositoryProvider = ossRepositoryProvider;
  }

  @Override
  public CollectionViewModel get() {
    // The providers are read on every call, in constructor-argument order, so each view model
    // receives whatever repositories the providers return at that moment.
    return newInstance(collectionRepositoryProvider.get(), ossRepositoryProvider.get());
  }

  public static CollectionViewModel_Factory create(
      Provider<CollectionRepository> collectionRepositoryProvider,
      Provider<OssRepository> ossRepositoryProvider) {
    return new CollectionViewModel_Factory(collectionRepositoryProvider, ossRepositoryProvider);
  }

  public static CollectionViewModel newInstance(CollectionRepository collectionRepository,
      OssRepository ossRepository) {
    return new CollectionViewModel(collectionRepository, ossRepository);
  }
}
