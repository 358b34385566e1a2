/*
 * Builds the AmazonProfileManager for Dagger from the application Context by calling
 * ApplicationModule.amazonProfileManager; several other factories in this package take this
 * manager through their providers.
 */
package com.amazon.ftv.profilepicker;

import android.content.Context;

import com.amazon.android.amazonprofile.AmazonProfileManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_AmazonProfileManagerFactory implements Factory<AmazonProfileManager> {
  private final ApplicationModule module;

  private final Provider<Context> appContextProvider;

  public ApplicationModule_AmazonProfileManagerFactory(
      ApplicationModule module,
      Provider<Context> appContextProvider) {
    this.module = module;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public AmazonProfileManager get() {
    // There is no caching here: each call fetches the context and asks the module again, and a
    // null manager throws NullPointerException.
    return Preconditions.checkNotNull(
        module.amazonProfileManager(appContextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AmazonProfileManager> create(
      ApplicationModule module,
      Provider<Context> appContextProvider) {
    return new ApplicationModule_AmazonProfileManagerFactory(module, appContextProvider);
  }
}
