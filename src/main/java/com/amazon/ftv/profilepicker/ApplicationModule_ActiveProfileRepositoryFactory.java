/*
 * Builds an ActiveProfileRepository for Dagger by pulling a Context, an AmazonProfileManager, a
 * TokenManager and a MetricsRecorder from their providers and passing them to
 * ApplicationModule.activeProfileRepository. Construction only stores the module and the four
 * providers, and nothing is resolved until get() is called, so creating the factory does not touch
 * the dependency graph.
 */
package com.amazon.ftv.profilepicker;

import android.content.Context;

import com.amazon.android.amazonprofile.AmazonProfileManager;
import com.amazon.ftv.profilepicker.repository.ActiveProfileRepository;
import com.amazon.ftv.profilepickersharedlib.TokenManager;
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsRecorder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ActiveProfileRepositoryFactory implements Factory<ActiveProfileRepository> {
  /**
   * Kept only to call activeProfileRepository; apart from the providers, the factory holds no
   * other state.
   */
  private final ApplicationModule module;

  private final Provider<Context> appContextProvider;

  private final Provider<AmazonProfileManager> amazonProfileManagerProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<MetricsRecorder> metricsRecorderProvider;

  public ApplicationModule_ActiveProfileRepositoryFactory(
      ApplicationModule module,
      Provider<Context> appContextProvider,
      Provider<AmazonProfileManager> amazonProfileManagerProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<MetricsRecorder> metricsRecorderProvider) {
    this.module = module;
    this.appContextProvider = appContextProvider;
    this.amazonProfileManagerProvider = amazonProfileManagerProvider;
    this.tokenManagerProvider = tokenManagerProvider;
    this.metricsRecorderProvider = metricsRecorderProvider;
  }

  @Override
  public ActiveProfileRepository get() {
    // Every call resolves the four providers left to right in the order the module method takes
    // them and then calls the module again, so this factory caches nothing. A null result throws
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.activeProfileRepository(appContextProvider.get(), amazonProfileManagerProvider.get(), tokenManagerProvider.get(), metricsRecorderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ActiveProfileRepository> create(
      ApplicationModule module,
      Provider<Context> appContextProvider,
      Provider<AmazonProfileManager> amazonProfileManagerProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<MetricsRecorder> metricsRecorderProvider) {
    return new ApplicationModule_ActiveProfileRepositoryFactory(module, appContextProvider, amazonProfileManagerProvider, tokenManagerProvider, metricsRecorderProvider);
  }
}
