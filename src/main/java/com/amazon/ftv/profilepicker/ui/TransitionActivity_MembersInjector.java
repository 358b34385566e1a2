/*
 * Fills the dependency fields of a TransitionActivity with a ProfileFragmentFactory, an
 * AlexaDirectiveListener and a MetricsRecorder from the providers given at construction.
 * injectMembers resolves each in turn and passes it to a static inject method that assigns the
 * field directly. These methods can also set one field alone from an existing value.
 */
package com.amazon.ftv.profilepicker.ui;

import com.amazon.ftv.profilepicker.csm.AlexaDirectiveListener;
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsRecorder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TransitionActivity_MembersInjector implements MembersInjector<TransitionActivity> {
  private final Provider<ProfileFragmentFactory> profileFragmentFactoryProvider;

  private final Provider<AlexaDirectiveListener> alexaDirectiveListenerProvider;

  /**
   * Supplies the value written to the activity's metrics field.
   */
  private final Provider<MetricsRecorder> metricsProvider;

  public TransitionActivity_MembersInjector(
      Provider<ProfileFragmentFactory> profileFragmentFactoryProvider,
      Provider<AlexaDirectiveListener> alexaDirectiveListenerProvider,
      Provider<MetricsRecorder> metricsProvider) {
    this.profileFragmentFactoryProvider = profileFragmentFactoryProvider;
    this.alexaDirectiveListenerProvider = alexaDirectiveListenerProvider;
    this.metricsProvider = metricsProvider;
  }

  public static MembersInjector<TransitionActivity> create(
      Provider<ProfileFragmentFactory> profileFragmentFactoryProvider,
      Provider<AlexaDirectiveListener> alexaDirectiveListenerProvider,
      Provider<MetricsRecorder> metricsProvider) {
    return new TransitionActivity_MembersInjector(profileFragmentFactoryProvider, alexaDirectiveListenerProvider, metricsProvider);
  }

  @Override
  public void injectMembers(TransitionActivity instance) {
    // Fields are set in this order: factory, directive listener, metrics. The activity must not
    // read them before this returns, and if a provider throws, the later fields stay as they were.
    injectProfileFragmentFactory(instance, profileFragmentFactoryProvider.get());
    injectAlexaDirectiveListener(instance, alexaDirectiveListenerProvider.get());
    injectMetrics(instance, metricsProvider.get());
  }

  public static void injectProfileFragmentFactory(TransitionActivity instance, ProfileFragmentFactory profileFragmentFactory) {
    instance.profileFragmentFactory = profileFragmentFactory;
  }

  public static void injectAlexaDirectiveListener(TransitionActivity instance, AlexaDirectiveListener alexaDirectiveListener) {
    instance.alexaDirectiveListener = alexaDirectiveListener;
  }

  public static void injectMetrics(TransitionActivity instance, MetricsRecorder metrics) {
    // Plain assignment that replaces any earlier value; the field is reachable because it is not
    // private and this class is in the same package.
    instance.metrics = metrics;
  }
}
