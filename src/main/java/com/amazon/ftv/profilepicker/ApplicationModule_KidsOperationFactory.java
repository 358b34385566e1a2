/*
 * Supplies the KidsOperation binding by passing the AmazonKidsDataSource from its provider to
 * ApplicationModule.kidsOperation.
 */
package com.amazon.ftv.profilepicker;

import com.amazon.ftv.profilepickersharedlib.datasources.AmazonKidsDataSource;
import com.amazon.ftv.profilepickersharedlib.datasources.KidsOperation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_KidsOperationFactory implements Factory<KidsOperation> {
  private final ApplicationModule module;

  /**
   * Read only inside get(), never in the constructor.
   */
  private final Provider<AmazonKidsDataSource> amazonKidsDataSourceProvider;

  public ApplicationModule_KidsOperationFactory(
      ApplicationModule module,
      Provider<AmazonKidsDataSource> amazonKidsDataSourceProvider) {
    this.module = module;
    this.amazonKidsDataSourceProvider = amazonKidsDataSourceProvider;
  }

  @Override
  public KidsOperation get() {
    // Each call resolves the data source and asks the module again, so repeated calls may return
    // different objects unless the provider or the module reuses one. A null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.kidsOperation(amazonKidsDataSourceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KidsOperation> create(
      ApplicationModule module,
      Provider<AmazonKidsDataSource> amazonKidsDataSourceProvider) {
    return new ApplicationModule_KidsOperationFactory(module, amazonKidsDataSourceProvider);
  }
}
