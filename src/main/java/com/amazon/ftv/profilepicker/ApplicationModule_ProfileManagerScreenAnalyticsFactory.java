/*
 * Builds ProfileManagerScreenAnalytics for Dagger by passing the Ceviche instance from its
 * provider into ApplicationModule.profileManagerScreenAnalytics; this is the same type that the
 * ProfileManagerActivity injector assigns to the activity.
 */
package com.amazon.ftv.profilepicker;

import com.amazon.ceviche.Ceviche;
import com.amazon.ftv.profilepicker.analytics.ProfileManagerScreenAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProfileManagerScreenAnalyticsFactory implements Factory<ProfileManagerScreenAnalytics> {
  private final ApplicationModule module;

  private final Provider<Ceviche> cevicheProvider;

  public ApplicationModule_ProfileManagerScreenAnalyticsFactory(
      ApplicationModule module,
      Provider<Ceviche> cevicheProvider) {
    this.module = module;
    this.cevicheProvider = cevicheProvider;
  }

  @Override
  public ProfileManagerScreenAnalytics get() {
    // Each call resolves Ceviche and calls the module again, so no instance is cached here; a null
    // result throws NullPointerException.
    return Preconditions.checkNotNull(
        module.profileManagerScreenAnalytics(cevicheProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProfileManagerScreenAnalytics> create(
      ApplicationModule module,
      Provider<Ceviche> cevicheProvider) {
    return new ApplicationModule_ProfileManagerScreenAnalyticsFactory(module, cevicheProvider);
  }
}
