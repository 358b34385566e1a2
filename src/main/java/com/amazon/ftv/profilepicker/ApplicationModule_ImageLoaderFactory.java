/*
 * Hands ApplicationModule's ImageLoader to Dagger; no providers are needed because the module
 * method takes no arguments.
 */
package com.amazon.ftv.profilepicker;

import com.amazon.tv.caltrain.images.ImageLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ImageLoaderFactory implements Factory<ImageLoader> {
  private final ApplicationModule module;

  public ApplicationModule_ImageLoaderFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public ImageLoader get() {
    // The module is asked again on every call, and a null loader throws NullPointerException.
    return Preconditions.checkNotNull(
        module.imageLoader(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ImageLoader> create(ApplicationModule module) {
    return new ApplicationModule_ImageLoaderFactory(module);
  }
}
