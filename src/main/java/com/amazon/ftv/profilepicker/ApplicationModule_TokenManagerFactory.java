/*
 * Supplies a TokenManager to the dependency graph by passing a Context, a KidsDataSource and a
 * MetricsRecorder from their providers to the module's tokenManager method. The component creates
 * it through create and wraps it so the result is cached.
 */
package com.amazon.ftv.profilepicker;

import android.content.Context;

import com.amazon.ftv.profilepickersharedlib.TokenManager;
import com.amazon.ftv.profilepickersharedlib.datasources.KidsDataSource;
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsRecorder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Holds the module and the three input providers, each fixed at construction; get reads from every
 * provider again on each call.
 */
public final class ApplicationModule_TokenManagerFactory implements Factory<TokenManager> {
  private final ApplicationModule module;

  private final Provider<Context> appContextProvider;

  private final Provider<KidsDataSource> kidsDataSourceProvider;

  private final Provider<MetricsRecorder> metricsRecorderProvider;

  public ApplicationModule_TokenManagerFactory(
      ApplicationModule module,
      Provider<Context> appContextProvider,
      Provider<KidsDataSource> kidsDataSourceProvider,
      Provider<MetricsRecorder> metricsRecorderProvider) {
    this.module = module;
    this.appContextProvider = appContextProvider;
    this.kidsDataSourceProvider = kidsDataSourceProvider;
    this.metricsRecorderProvider = metricsRecorderProvider;
  }

  @Override
  public TokenManager get() {
    // A null from the module method is turned into a NullPointerException with this message, so
    // callers never receive a null TokenManager.
    return Preconditions.checkNotNull(
        module.tokenManager(appContextProvider.get(), kidsDataSourceProvider.get(), metricsRecorderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point the component uses in place of the constructor; it stores the arguments as
   * given, with no null checks.
   */
  public static Factory<TokenManager> create(
      ApplicationModule module,
      Provider<Context> appContextProvider,
      Provider<KidsDataSource> kidsDataSourceProvider,
      Provider<MetricsRecorder> metricsRecorderProvider) {
    return new ApplicationModule_TokenManagerFactory(
        module, appContextProvider, kidsDataSourceProvider, metricsRecorderProvider);
  }
}
