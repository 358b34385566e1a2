/*
 * Builds the profile picker's object graph and fills the fields of its activities. The Builder
 * requires an ApplicationModule, then initialize turns each module factory into a Dagger
 * DoubleCheck provider, so each dependency is created once per component and shared after that.
 * Later factories take earlier providers as arguments, so the assignment order in initialize must
 * follow the dependency chain. The inject methods pull shared instances from these providers, but
 * they build a new ProfileFragmentFactory or AlexaDirectiveListener for every activity injected.
 */
package com.amazon.ftv.profilepicker;

import android.content.Context;

import com.amazon.android.amazonprofile.AmazonProfileManager;
import com.amazon.ceviche.Ceviche;
import com.amazon.ftv.profilepicker.analytics.ProfileAdderScreenAnalytics;
import com.amazon.ftv.profilepicker.analytics.ProfileManagerScreenAnalytics;
import com.amazon.ftv.profilepicker.analytics.ProfilePickerScreenAnalytics;
import com.amazon.ftv.profilepicker.csm.AlexaDirectiveListener;
import com.amazon.ftv.profilepicker.repository.ActiveProfileRepository;
import com.amazon.ftv.profilepicker.repository.AdultValidatedStateRepository;
import com.amazon.ftv.profilepicker.repository.KidsProfileRepository;
import com.amazon.ftv.profilepicker.repository.ProfileRepository;
import com.amazon.ftv.profilepicker.ui.PickerActivity;
import com.amazon.ftv.profilepicker.ui.PickerActivity_MembersInjector;
import com.amazon.ftv.profilepicker.ui.ProfileAdderActivity;
import com.amazon.ftv.profilepicker.ui.ProfileAdderActivity_MembersInjector;
import com.amazon.ftv.profilepicker.ui.ProfileFragmentFactory;
import com.amazon.ftv.profilepicker.ui.ProfileManagerActivity;
import com.amazon.ftv.profilepicker.ui.ProfileManagerActivity_MembersInjector;
import com.amazon.ftv.profilepicker.ui.TransitionActivity;
import com.amazon.ftv.profilepicker.ui.TransitionActivity_MembersInjector;
import com.amazon.ftv.profilepicker.voiceutils.DirectiveIntentUtil;
import com.amazon.ftv.profilepicker.voiceutils.JsonParser;
import com.amazon.ftv.profilepickersharedlib.TokenManager;
import com.amazon.ftv.profilepickersharedlib.datasources.AmazonKidsDataSource;
import com.amazon.ftv.profilepickersharedlib.datasources.KidsDataSource;
import com.amazon.ftv.profilepickersharedlib.datasources.KidsListener;
import com.amazon.ftv.profilepickersharedlib.datasources.KidsOperation;
import com.amazon.ftv.profilepickersharedlib.datasources.NetworkStatusDataSource;
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsRecorder;
import com.amazon.tv.caltrain.images.ImageLoader;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Every provider field stays null until initialize assigns it. A factory that captures a field
   * before it is assigned would keep that null and fail when get is called.
   */
  private Provider<ImageLoader> imageLoaderProvider;

  private Provider<Context> applicationContextProvider;

  private Provider<MetricsRecorder> provideMetricsRecorderProvider;

  private Provider<AmazonProfileManager> amazonProfileManagerProvider;

  private Provider<AmazonKidsDataSource> amazonKidsDataSourceProvider;

  private Provider<KidsDataSource> kidsDataSourceProvider;

  private Provider<TokenManager> tokenManagerProvider;

  private Provider<ProfileRepository> profileRepositoryProvider;

  private Provider<ActiveProfileRepository> activeProfileRepositoryProvider;

  private Provider<KidsListener> kidsListenerProvider;

  private Provider<KidsOperation> kidsOperationProvider;

  private Provider<KidsProfileRepository> kidsProfileRepositoryProvider;

  private Provider<NetworkStatusDataSource> networkStatusDataSourceProvider;

  private Provider<Ceviche> cevicheProvider;

  private Provider<ProfilePickerScreenAnalytics> profilePickerScreenAnalyticsProvider;

  private Provider<ProfileAdderScreenAnalytics> profileAdderScreenAnalyticsProvider;

  private Provider<ProfileManagerScreenAnalytics> profileManagerScreenAnalyticsProvider;

  private Provider<AdultValidatedStateRepository> adultValidatedStateRepositoryProvider;

  private Provider<JsonParser> jsonParserProvider;

  /**
   * Reachable only through Builder.build, which has already checked that the module is set, so
   * initialize can dereference builder.applicationModule freely.
   */
  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Returns a new ProfileFragmentFactory on each call, so every activity gets its own instance.
   * Its thirteen arguments come from the cached providers, so those objects are the same ones
   * other activities receive.
   */
  private ProfileFragmentFactory getProfileFragmentFactory() {
    return new ProfileFragmentFactory(imageLoaderProvider.get(), profileRepositoryProvider.get(), activeProfileRepositoryProvider.get(), kidsListenerProvider.get(), kidsOperationProvider.get(), kidsDataSourceProvider.get(), kidsProfileRepositoryProvider.get(), networkStatusDataSourceProvider.get(), profilePickerScreenAnalyticsProvider.get(), profileAdderScreenAnalyticsProvider.get(), profileManagerScreenAnalyticsProvider.get(), adultValidatedStateRepositoryProvider.get(), provideMetricsRecorderProvider.get());
  }

  /**
   * The DirectiveIntentUtil is created fresh with each listener, while the JsonParser is the
   * single cached instance.
   */
  private AlexaDirectiveListener getAlexaDirectiveListener() {
    return new AlexaDirectiveListener(new DirectiveIntentUtil(), jsonParserProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // The image loader and, at the end, the JSON parser depend only on the module, so their
    // position in the sequence is free.
    this.imageLoaderProvider = DoubleCheck.provider(ApplicationModule_ImageLoaderFactory.create(builder.applicationModule));
    // The application context must be assigned before the many providers below that take it as an
    // argument.
    this.applicationContextProvider = DoubleCheck.provider(ApplicationModule_ApplicationContextFactory.create(builder.applicationModule));
    // Metrics comes right after the context because the kids data source, token manager,
    // repositories and TransitionActivity all use this same recorder.
    this.provideMetricsRecorderProvider = DoubleCheck.provider(ApplicationModule_ProvideMetricsRecorderFactory.create(builder.applicationModule, applicationContextProvider));
    this.amazonProfileManagerProvider = DoubleCheck.provider(ApplicationModule_AmazonProfileManagerFactory.create(builder.applicationModule, applicationContextProvider));
    // Needs the context, metrics and profile manager providers, which is why those three are
    // assigned first.
    this.amazonKidsDataSourceProvider = DoubleCheck.provider(ApplicationModule_AmazonKidsDataSourceFactory.create(builder.applicationModule, applicationContextProvider, provideMetricsRecorderProvider, amazonProfileManagerProvider));
    // Built from the cached AmazonKidsDataSource provider. The kids listener and kids operation
    // providers below are built from that same provider.
    this.kidsDataSourceProvider = DoubleCheck.provider(ApplicationModule_KidsDataSourceFactory.create(builder.applicationModule, amazonKidsDataSourceProvider));
    // Must follow the kids data source. The profile and active profile repositories just below
    // take this provider, so moving it after them would leave them holding null.
    this.tokenManagerProvider = DoubleCheck.provider(ApplicationModule_TokenManagerFactory.create(builder.applicationModule, applicationContextProvider, kidsDataSourceProvider, provideMetricsRecorderProvider));
    this.profileRepositoryProvider = DoubleCheck.provider(ApplicationModule_ProfileRepositoryFactory.create(builder.applicationModule, applicationContextProvider, tokenManagerProvider, provideMetricsRecorderProvider));
    this.activeProfileRepositoryProvider = DoubleCheck.provider(ApplicationModule_ActiveProfileRepositoryFactory.create(builder.applicationModule, applicationContextProvider, amazonProfileManagerProvider, tokenManagerProvider, provideMetricsRecorderProvider));
    this.kidsListenerProvider = DoubleCheck.provider(ApplicationModule_KidsListenerFactory.create(builder.applicationModule, amazonKidsDataSourceProvider));
    this.kidsOperationProvider = DoubleCheck.provider(ApplicationModule_KidsOperationFactory.create(builder.applicationModule, amazonKidsDataSourceProvider));
    this.kidsProfileRepositoryProvider = DoubleCheck.provider(ApplicationModule_KidsProfileRepositoryFactory.create(builder.applicationModule, kidsDataSourceProvider));
    this.networkStatusDataSourceProvider = DoubleCheck.provider(ApplicationModule_NetworkStatusDataSourceFactory.create(builder.applicationModule, applicationContextProvider));
    // A single cached Ceviche instance is passed to all three screen analytics providers that
    // follow.
    this.cevicheProvider = DoubleCheck.provider(ApplicationModule_CevicheFactory.create(builder.applicationModule, applicationContextProvider));
    this.profilePickerScreenAnalyticsProvider = DoubleCheck.provider(ApplicationModule_ProfilePickerScreenAnalyticsFactory.create(builder.applicationModule, cevicheProvider));
    this.profileAdderScreenAnalyticsProvider = DoubleCheck.provider(ApplicationModule_ProfileAdderScreenAnalyticsFactory.create(builder.applicationModule, cevicheProvider));
    this.profileManagerScreenAnalyticsProvider = DoubleCheck.provider(ApplicationModule_ProfileManagerScreenAnalyticsFactory.create(builder.applicationModule, cevicheProvider));
    // The adult validated state comes from the shared profile manager, not from the token manager.
    this.adultValidatedStateRepositoryProvider = DoubleCheck.provider(ApplicationModule_AdultValidatedStateRepositoryFactory.create(builder.applicationModule, amazonProfileManagerProvider));
    this.jsonParserProvider = DoubleCheck.provider(ApplicationModule_JsonParserFactory.create(builder.applicationModule));
  }

  /**
   * Sets no members on the application; the call is accepted and returns right away.
   */
  @Override
  public void inject(ProfilePickerApplication profilePickerApplication) {
  }

  @Override
  public void inject(PickerActivity pickerActivity) {
    injectPickerActivity(pickerActivity);
  }

  @Override
  public void inject(ProfileManagerActivity profileManagerActivity) {
    injectProfileManagerActivity(profileManagerActivity);
  }

  @Override
  public void inject(ProfileAdderActivity profileAdderActivity) {
    injectProfileAdderActivity(profileAdderActivity);
  }

  @Override
  public void inject(TransitionActivity transitionActivity) {
    injectTransitionActivity(transitionActivity);
  }

  /**
   * Each PickerActivity gets a new fragment factory but the shared screen analytics and
   * TokenManager. It is the only activity here that receives the token manager directly.
   */
  private PickerActivity injectPickerActivity(PickerActivity instance) {
    PickerActivity_MembersInjector.injectProfileFragmentFactory(instance, getProfileFragmentFactory());
    PickerActivity_MembersInjector.injectProfilePickerScreenAnalytics(instance, profilePickerScreenAnalyticsProvider.get());
    PickerActivity_MembersInjector.injectTokenManager(instance, tokenManagerProvider.get());
    return instance;
  }

  /**
   * The manager and adder screens below differ only in which screen analytics object they receive
   * alongside their fragment factory.
   */
  private ProfileManagerActivity injectProfileManagerActivity(ProfileManagerActivity instance) {
    ProfileManagerActivity_MembersInjector.injectProfileFragmentFactory(instance, getProfileFragmentFactory());
    ProfileManagerActivity_MembersInjector.injectProfileManagerScreenAnalytics(instance, profileManagerScreenAnalyticsProvider.get());
    return instance;
  }

  private ProfileAdderActivity injectProfileAdderActivity(ProfileAdderActivity instance) {
    ProfileAdderActivity_MembersInjector.injectProfileFragmentFactory(instance, getProfileFragmentFactory());
    ProfileAdderActivity_MembersInjector.injectProfileAdderScreenAnalytics(instance, profileAdderScreenAnalyticsProvider.get());
    return instance;
  }

  /**
   * Besides the fragment factory, the transition screen gets a new Alexa directive listener and
   * the same metrics recorder the rest of the graph uses.
   */
  private TransitionActivity injectTransitionActivity(TransitionActivity instance) {
    TransitionActivity_MembersInjector.injectProfileFragmentFactory(instance, getProfileFragmentFactory());
    TransitionActivity_MembersInjector.injectAlexaDirectiveListener(instance, getAlexaDirectiveListener());
    TransitionActivity_MembersInjector.injectMetrics(instance, provideMetricsRecorderProvider.get());
    return instance;
  }

  /**
   * Only one input can be set, the ApplicationModule. Calling the setter again replaces the
   * earlier module before build.
   */
  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {
    }

    public ApplicationComponent build() {
      // The setter already rejects null with a NullPointerException. This check therefore fails,
      // with an IllegalStateException, only when the setter was never called.
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      // Each build call makes a separate component with its own cached providers, so singletons
      // are shared only within one component.
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }
}
