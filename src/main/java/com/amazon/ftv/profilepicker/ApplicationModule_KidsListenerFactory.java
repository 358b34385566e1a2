/*
 * Supplies the KidsListener binding by passing the AmazonKidsDataSource from its provider to
 * ApplicationModule.kidsListener; it takes the same input type as the KidsDataSource and
 * KidsOperation factories.
 */
package com.amazon.ftv.profilepicker;

import com.amazon.ftv.profilepickersharedlib.datasources.AmazonKidsDataSource;
import com.amazon.ftv.profilepickersharedlib.datasources.KidsListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_KidsListenerFactory implements Factory<KidsListener> {
  private final ApplicationModule module;

  private final Provider<AmazonKidsDataSource> amazonKidsDataSourceProvider;

  public ApplicationModule_KidsListenerFactory(
      ApplicationModule module,
      Provider<AmazonKidsDataSource> amazonKidsDataSourceProvider) {
    this.module = module;
    this.amazonKidsDataSourceProvider = amazonKidsDataSourceProvider;
  }

  @Override
  public KidsListener get() {
    // Nothing is cached: every call resolves the data source and runs the module method again, and
    // a null listener throws NullPointerException.
    return Preconditions.checkNotNull(
        module.kidsListener(amazonKidsDataSourceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KidsListener> create(
      ApplicationModule module,
      Provider<AmazonKidsDataSource> amazonKidsDataSourceProvider) {
    return new ApplicationModule_KidsListenerFactory(module, amazonKidsDataSourceProvider);
  }
}
