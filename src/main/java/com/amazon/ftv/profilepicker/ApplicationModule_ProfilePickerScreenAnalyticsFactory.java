/*
 * Builds ProfilePickerScreenAnalytics for Dagger by passing the Ceviche instance from its provider
 * into ApplicationModule.profilePickerScreenAnalytics; this is the same type that the
 * PickerActivity injector assigns to the activity.
 */
package com.amazon.ftv.profilepicker;

import com.amazon.ceviche.Ceviche;
import com.amazon.ftv.profilepicker.analytics.ProfilePickerScreenAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProfilePickerScreenAnalyticsFactory implements Factory<ProfilePickerScreenAnalytics> {
  private final ApplicationModule module;

  private final Provider<Ceviche> cevicheProvider;

  public ApplicationModule_ProfilePickerScreenAnalyticsFactory(
      ApplicationModule module,
      Provider<Ceviche> cevicheProvider) {
    this.module = module;
    this.cevicheProvider = cevicheProvider;
  }

  @Override
  public ProfilePickerScreenAnalytics get() {
    // Each call resolves Ceviche and calls the module again, so no instance is cached here; a null
    // result throws NullPointerException.
    return Preconditions.checkNotNull(
        module.profilePickerScreenAnalytics(cevicheProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProfilePickerScreenAnalytics> create(
      ApplicationModule module,
      Provider<Ceviche> cevicheProvider) {
    return new ApplicationModule_ProfilePickerScreenAnalyticsFactory(module, cevicheProvider);
  }
}
