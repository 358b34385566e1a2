/*
 * Builds ProfileAdderScreenAnalytics for Dagger by passing the Ceviche instance from its provider
 * into ApplicationModule.profileAdderScreenAnalytics; this is the same type that the
 * ProfileAdderActivity injector assigns to the activity.
 */
package com.amazon.ftv.profilepicker;

import com.amazon.ceviche.Ceviche;
import com.amazon.ftv.profilepicker.analytics.ProfileAdderScreenAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProfileAdderScreenAnalyticsFactory implements Factory<ProfileAdderScreenAnalytics> {
  private final ApplicationModule module;

  private final Provider<Ceviche> cevicheProvider;

  public ApplicationModule_ProfileAdderScreenAnalyticsFactory(
      ApplicationModule module,
      Provider<Ceviche> cevicheProvider) {
    this.module = module;
    this.cevicheProvider = cevicheProvider;
  }

  @Override
  public ProfileAdderScreenAnalytics get() {
    // Each call resolves Ceviche and calls the module again, so no instance is cached here; a null
    // result throws NullPointerException.
    return Preconditions.checkNotNull(
        module.profileAdderScreenAnalytics(cevicheProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProfileAdderScreenAnalytics> create(
      ApplicationModule module,
      Provider<Ceviche> cevicheProvider) {
    return new ApplicationModule_ProfileAdderScreenAnalyticsFactory(module, cevicheProvider);
  }
}
