/*
 * Builds an AmazonKidsDataSource for Dagger by passing a Context, a MetricsRecorder and an
 * AmazonProfileManager from their providers into ApplicationModule.amazonKidsDataSource. This data
 * source type is the single input taken by the KidsDataSource, KidsListener and KidsOperation
 * factories in this package.
 */
package com.amazon.ftv.profilepicker;

import android.content.Context;

import com.amazon.android.amazonprofile.AmazonProfileManager;
import com.amazon.ftv.profilepickersharedlib.datasources.AmazonKidsDataSource;
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsRecorder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_AmazonKidsDataSourceFactory implements Factory<AmazonKidsDataSource> {
  private final ApplicationModule module;

  private final Provider<Context> appContextProvider;

  private final Provider<MetricsRecorder> metricsRecorderProvider;

  private final Provider<AmazonProfileManager> amazonProfileManagerProvider;

  public ApplicationModule_AmazonKidsDataSourceFactory(
      ApplicationModule module,
      Provider<Context> appContextProvider,
      Provider<MetricsRecorder> metricsRecorderProvider,
      Provider<AmazonProfileManager> amazonProfileManagerProvider) {
    this.module = module;
    this.appContextProvider = appContextProvider;
    this.metricsRecorderProvider = metricsRecorderProvider;
    this.amazonProfileManagerProvider = amazonProfileManagerProvider;
  }

  @Override
  public AmazonKidsDataSource get() {
    // Providers are resolved left to right: context, then metrics recorder, then profile manager.
    // Here the metrics recorder comes before the profile manager, unlike in the active profile
    // repository factory, so keep this order if the module method changes. A null result throws
    // NullPointerException, and nothing is cached between calls.
    return Preconditions.checkNotNull(
        module.amazonKidsDataSource(appContextProvider.get(), metricsRecorderProvider.get(), amazonProfileManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AmazonKidsDataSource> create(
      ApplicationModule module,
      Provider<Context> appContextProvider,
      Provider<MetricsRecorder> metricsRecorderProvider,
      Provider<AmazonProfileManager> amazonProfileManagerProvider) {
    return new ApplicationModule_AmazonKidsDataSourceFactory(module, appContextProvider, metricsRecorderProvider, amazonProfileManagerProvider);
  }
}
