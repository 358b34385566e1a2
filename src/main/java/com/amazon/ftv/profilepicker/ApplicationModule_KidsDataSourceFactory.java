/*
 * Produces the KidsDataSource binding by passing the AmazonKidsDataSource from its provider to
 * ApplicationModule.kidsDataSource, so code that asks for KidsDataSource gets whatever the module
 * builds from that source.
 */
package com.amazon.ftv.profilepicker;

import com.amazon.ftv.profilepickersharedlib.datasources.AmazonKidsDataSource;
import com.amazon.ftv.profilepickersharedlib.datasources.KidsDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_KidsDataSourceFactory implements Factory<KidsDataSource> {
  private final ApplicationModule module;

  private final Provider<AmazonKidsDataSource> amazonKidsDataSourceProvider;

  public ApplicationModule_KidsDataSourceFactory(
      ApplicationModule module,
      Provider<AmazonKidsDataSource> amazonKidsDataSourceProvider) {
    this.module = module;
    this.amazonKidsDataSourceProvider = amazonKidsDataSourceProvider;
  }

  @Override
  public KidsDataSource get() {
    // The source provider is resolved and the module is called again on each get(); a null
    // KidsDataSource throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.kidsDataSource(amazonKidsDataSourceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KidsDataSource> create(
      ApplicationModule module,
      Provider<AmazonKidsDataSource> amazonKidsDataSourceProvider) {
    return new ApplicationModule_KidsDataSourceFactory(module, amazonKidsDataSourceProvider);
  }
}
