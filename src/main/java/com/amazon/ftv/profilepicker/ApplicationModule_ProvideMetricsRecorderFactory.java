/*
 * Builds the MetricsRecorder for Dagger from the application Context via
 * ApplicationModule.provideMetricsRecorder; several factories here, and the TransitionActivity
 * injector, take a MetricsRecorder through a provider.
 */
package com.amazon.ftv.profilepicker;

import android.content.Context;

import com.amazon.ftv.profilepickersharedlib.metrics.MetricsRecorder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideMetricsRecorderFactory implements Factory<MetricsRecorder> {
  private final ApplicationModule module;

  private final Provider<Context> appContextProvider;

  public ApplicationModule_ProvideMetricsRecorderFactory(
      ApplicationModule module,
      Provider<Context> appContextProvider) {
    this.module = module;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public MetricsRecorder get() {
    // There is no caching in this factory: each call fetches the context and asks the module
    // again, and a null recorder throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideMetricsRecorder(appContextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MetricsRecorder> create(
      ApplicationModule module,
      Provider<Context> appContextProvider) {
    return new ApplicationModule_ProvideMetricsRecorderFactory(module, appContextProvider);
  }
}
