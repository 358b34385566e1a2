/*
 * Fills the dependency fields of a PickerActivity: a ProfileFragmentFactory,
 * ProfilePickerScreenAnalytics and a TokenManager, each taken from the provider given at
 * construction. injectMembers resolves all three and hands them to the static inject methods,
 * which write the activity's fields directly. Those static methods can also be called alone to set
 * one field from an already-built value.
 */
package com.amazon.ftv.profilepicker.ui;

import com.amazon.ftv.profilepicker.analytics.ProfilePickerScreenAnalytics;
import com.amazon.ftv.profilepickersharedlib.TokenManager;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

public final class PickerActivity_MembersInjector implements MembersInjector<PickerActivity> {
  private final Provider<ProfileFragmentFactory> profileFragmentFactoryProvider;

  private final Provider<ProfilePickerScreenAnalytics> profilePickerScreenAnalyticsProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  public PickerActivity_MembersInjector(
      Provider<ProfileFragmentFactory> profileFragmentFactoryProvider,
      Provider<ProfilePickerScreenAnalytics> profilePickerScreenAnalyticsProvider,
      Provider<TokenManager> tokenManagerProvider) {
    this.profileFragmentFactoryProvider = profileFragmentFactoryProvider;
    this.profilePickerScreenAnalyticsProvider = profilePickerScreenAnalyticsProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  public static MembersInjector<PickerActivity> create(
      Provider<ProfileFragmentFactory> profileFragmentFactoryProvider,
      Provider<ProfilePickerScreenAnalytics> profilePickerScreenAnalyticsProvider,
      Provider<TokenManager> tokenManagerProvider) {
    return new PickerActivity_MembersInjector(profileFragmentFactoryProvider, profilePickerScreenAnalyticsProvider, tokenManagerProvider);
  }

  @Override
  public void injectMembers(PickerActivity instance) {
    // This must run before the activity reads any of these fields, since nothing else here sets
    // them. Providers are resolved one at a time in this order, so a provider that throws leaves
    // the later fields unset.
    injectProfileFragmentFactory(instance, profileFragmentFactoryProvider.get());
    injectProfilePickerScreenAnalytics(instance, profilePickerScreenAnalyticsProvider.get());
    injectTokenManager(instance, tokenManagerProvider.get());
  }

  public static void injectProfileFragmentFactory(PickerActivity instance, ProfileFragmentFactory profileFragmentFactory) {
    // This is a direct field write from the same package, which is why the activity's fields are
    // not private.
    instance.profileFragmentFactory = profileFragmentFactory;
  }

  public static void injectProfilePickerScreenAnalytics(PickerActivity instance, ProfilePickerScreenAnalytics profilePickerScreenAnalytics) {
    instance.profilePickerScreenAnalytics = profilePickerScreenAnalytics;
  }

  @Named("tokenManager")
  public static void injectTokenManager(PickerActivity instance, TokenManager tokenManager) {
    instance.tokenManager = tokenManager;
  }
}
