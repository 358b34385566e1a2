/*
 * Fills the dependency fields of a ProfileManagerActivity with a ProfileFragmentFactory and
 * ProfileManagerScreenAnalytics taken from the providers given at construction. injectMembers
 * resolves both and passes them to the static inject methods, which assign the fields directly and
 * can also be called alone with a ready value.
 */
package com.amazon.ftv.profilepicker.ui;

import com.amazon.ftv.profilepicker.analytics.ProfileManagerScreenAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileManagerActivity_MembersInjector implements MembersInjector<ProfileManagerActivity> {
  private final Provider<ProfileFragmentFactory> profileFragmentFactoryProvider;

  private final Provider<ProfileManagerScreenAnalytics> profileManagerScreenAnalyticsProvider;

  public ProfileManagerActivity_MembersInjector(
      Provider<ProfileFragmentFactory> profileFragmentFactoryProvider,
      Provider<ProfileManagerScreenAnalytics> profileManagerScreenAnalyticsProvider) {
    this.profileFragmentFactoryProvider = profileFragmentFactoryProvider;
    this.profileManagerScreenAnalyticsProvider = profileManagerScreenAnalyticsProvider;
  }

  public static MembersInjector<ProfileManagerActivity> create(
      Provider<ProfileFragmentFactory> profileFragmentFactoryProvider,
      Provider<ProfileManagerScreenAnalytics> profileManagerScreenAnalyticsProvider) {
    return new ProfileManagerActivity_MembersInjector(profileFragmentFactoryProvider, profileManagerScreenAnalyticsProvider);
  }

  @Override
  public void injectMembers(ProfileManagerActivity instance) {
    // Call this before the activity uses either field. The factory is resolved and set first, so
    // if the analytics provider throws, only the factory field has been written.
    injectProfileFragmentFactory(instance, profileFragmentFactoryProvider.get());
    injectProfileManagerScreenAnalytics(instance, profileManagerScreenAnalyticsProvider.get());
  }

  public static void injectProfileFragmentFactory(ProfileManagerActivity instance, ProfileFragmentFactory profileFragmentFactory) {
    instance.profileFragmentFactory = profileFragmentFactory;
  }

  public static void injectProfileManagerScreenAnalytics(ProfileManagerActivity instance, ProfileManagerScreenAnalytics profileManagerScreenAnalytics) {
    // Overwrites any value already in the field, so calling it twice keeps the later value; the
    // field cannot be private because it is written from this package.
    instance.profileManagerScreenAnalytics = profileManagerScreenAnalytics;
  }
}
