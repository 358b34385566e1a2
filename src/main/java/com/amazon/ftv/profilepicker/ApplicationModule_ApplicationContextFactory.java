/*
 * Exposes the Context kept by ApplicationModule as a Dagger binding; it needs no providers because
 * the module alone supplies the value.
 */
package com.amazon.ftv.profilepicker;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ApplicationContextFactory implements Factory<Context> {
  private final ApplicationModule module;

  public ApplicationModule_ApplicationContextFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // A null context throws NullPointerException here, on every get() call.
    return Preconditions.checkNotNull(
        module.applicationContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(ApplicationModule module) {
    return new ApplicationModule_ApplicationContextFactory(module);
  }
}
