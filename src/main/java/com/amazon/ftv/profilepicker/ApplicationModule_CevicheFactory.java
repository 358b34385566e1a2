/*
 * Builds the Ceviche instance for Dagger from the application Context via
 * ApplicationModule.ceviche; the three screen analytics factories in this package each take a
 * Ceviche from a provider.
 */
package com.amazon.ftv.profilepicker;

import android.content.Context;

import com.amazon.ceviche.Ceviche;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_CevicheFactory implements Factory<Ceviche> {
  private final ApplicationModule module;

  private final Provider<Context> appContextProvider;

  public ApplicationModule_CevicheFactory(
      ApplicationModule module,
      Provider<Context> appContextProvider) {
    this.module = module;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public Ceviche get() {
    // Each call fetches the context and calls the module again, and a null result throws
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.ceviche(appContextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Ceviche> create(
      ApplicationModule module,
      Provider<Context> appContextProvider) {
    return new ApplicationModule_CevicheFactory(module, appContextProvider);
  }
}
