/*
 * Builds the ProfileRepository for Dagger by passing a Context, a TokenManager and a
 * MetricsRecorder from their providers into ApplicationModule.profileRepository. It takes the same
 * inputs as the ActiveProfileRepository factory, less the AmazonProfileManager.
 */
package com.amazon.ftv.profilepicker;

import android.content.Context;

import com.amazon.ftv.profilepicker.repository.ProfileRepository;
import com.amazon.ftv.profilepickersharedlib.TokenManager;
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsRecorder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProfileRepositoryFactory implements Factory<ProfileRepository> {
  private final ApplicationModule module;

  private final Provider<Context> appContextProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<MetricsRecorder> metricsRecorderProvider;

  public ApplicationModule_ProfileRepositoryFactory(
      ApplicationModule module,
      Provider<Context> appContextProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<MetricsRecorder> metricsRecorderProvider) {
    this.module = module;
    this.appContextProvider = appContextProvider;
    this.tokenManagerProvider = tokenManagerProvider;
    this.metricsRecorderProvider = metricsRecorderProvider;
  }

  @Override
  public ProfileRepository get() {
    // Providers are resolved left to right (context, then token manager, then metrics recorder),
    // and the module method is called again on every call. A null repository throws
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.profileRepository(appContextProvider.get(), tokenManagerProvider.get(), metricsRecorderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProfileRepository> create(
      ApplicationModule module,
      Provider<Context> appContextProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<MetricsRecorder> metricsRecorderProvider) {
    // Static equivalent of the constructor, taking the same arguments in the same order.
    return new ApplicationModule_ProfileRepositoryFactory(module, appContextProvider, tokenManagerProvider, metricsRecorderProvider);
  }
}
