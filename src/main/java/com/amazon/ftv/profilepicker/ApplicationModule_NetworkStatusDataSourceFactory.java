/*
 * Builds the NetworkStatusDataSource for Dagger by passing the application Context from its
 * provider into ApplicationModule.networkStatusDataSource.
 */
package com.amazon.ftv.profilepicker;

import android.content.Context;

import com.amazon.ftv.profilepickersharedlib.datasources.NetworkStatusDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_NetworkStatusDataSourceFactory implements Factory<NetworkStatusDataSource> {
  private final ApplicationModule module;

  /**
   * Resolved lazily, only when get() runs.
   */
  private final Provider<Context> appContextProvider;

  public ApplicationModule_NetworkStatusDataSourceFactory(
      ApplicationModule module,
      Provider<Context> appContextProvider) {
    this.module = module;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public NetworkStatusDataSource get() {
    // The context is fetched and the module is called on every get(). Nothing is cached here, and
    // a null data source throws NullPointerException.
    return Preconditions.checkNotNull(
        module.networkStatusDataSource(appContextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NetworkStatusDataSource> create(
      ApplicationModule module,
      Provider<Context> appContextProvider) {
    return new ApplicationModule_NetworkStatusDataSourceFactory(module, appContextProvider);
  }
}
