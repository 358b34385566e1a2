/*
 * Fills the dependency fields of a ProfileAdderActivity with a ProfileFragmentFactory and
 * ProfileAdderScreenAnalytics taken from the providers given at construction. injectMembers
 * resolves both and passes them to the static inject methods, which assign the fields directly and
 * can also be called alone with a ready value.
 */
package com.amazon.ftv.profilepicker.ui;

import com.amazon.ftv.profilepicker.analytics.ProfileAdderScreenAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileAdderActivity_MembersInjector implements MembersInjector<ProfileAdderActivity> {
  private final Provider<ProfileFragmentFactory> profileFragmentFactoryProvider;

  private final Provider<ProfileAdderScreenAnalytics> profileAdderScreenAnalyticsProvider;

  public ProfileAdderActivity_MembersInjector(
      Provider<ProfileFragmentFactory> profileFragmentFactoryProvider,
      Provider<ProfileAdderScreenAnalytics> profileAdderScreenAnalyticsProvider) {
    this.profileFragmentFactoryProvider = profileFragmentFactoryProvider;
    this.profileAdderScreenAnalyticsProvider = profileAdderScreenAnalyticsProvider;
  }

  public static MembersInjector<ProfileAdderActivity> create(
      Provider<ProfileFragmentFactory> profileFragmentFactoryProvider,
      Provider<ProfileAdderScreenAnalytics> profileAdderScreenAnalyticsProvider) {
    return new ProfileAdderActivity_MembersInjector(profileFragmentFactoryProvider, profileAdderScreenAnalyticsProvider);
  }

  @Override
  public void injectMembers(ProfileAdderActivity instance) {
    // Call this before the activity uses either field. The factory is resolved and set first, so
    // if the analytics provider throws, only the factory field has been written.
    injectProfileFragmentFactory(instance, profileFragmentFactoryProvider.get());
    injectProfileAdderScreenAnalytics(instance, profileAdderScreenAnalyticsProvider.get());
  }

  public static void injectProfileFragmentFactory(ProfileAdderActivity instance, ProfileFragmentFactory profileFragmentFactory) {
    // This is a plain field assignment from the same package, so the target field cannot be
    // private.
    instance.profileFragmentFactory = profileFragmentFactory;
  }

  public static void injectProfileAdderScreenAnalytics(ProfileAdderActivity instance, ProfileAdderScreenAnalytics profileAdderScreenAnalytics) {
    instance.profileAdderScreenAnalytics = profileAdderScreenAnalytics;
  }
}
