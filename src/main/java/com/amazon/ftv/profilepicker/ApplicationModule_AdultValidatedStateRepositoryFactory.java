/*
 * Builds an AdultValidatedStateRepository for Dagger by passing the AmazonProfileManager from its
 * provider into ApplicationModule.adultValidatedStateRepository.
 */
package com.amazon.ftv.profilepicker;

import com.amazon.android.amazonprofile.AmazonProfileManager;
import com.amazon.ftv.profilepicker.repository.AdultValidatedStateRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_AdultValidatedStateRepositoryFactory implements Factory<AdultValidatedStateRepository> {
  private final ApplicationModule module;

  private final Provider<AmazonProfileManager> amazonProfileManagerProvider;

  public ApplicationModule_AdultValidatedStateRepositoryFactory(
      ApplicationModule module,
      Provider<AmazonProfileManager> amazonProfileManagerProvider) {
    this.module = module;
    this.amazonProfileManagerProvider = amazonProfileManagerProvider;
  }

  @Override
  public AdultValidatedStateRepository get() {
    // On each call the manager is resolved again and the module method runs again, with no caching
    // here. If the module returns null, checkNotNull throws NullPointerException with this message
    // rather than handing null to the injection site.
    return Preconditions.checkNotNull(
        module.adultValidatedStateRepository(amazonProfileManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AdultValidatedStateRepository> create(
      ApplicationModule module,
      Provider<AmazonProfileManager> amazonProfileManagerProvider) {
    // Static shortcut for the constructor, taking the same two arguments.
    return new ApplicationModule_AdultValidatedStateRepositoryFactory(module, amazonProfileManagerProvider);
  }
}
