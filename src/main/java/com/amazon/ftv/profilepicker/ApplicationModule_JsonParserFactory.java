/*
 * Hands ApplicationModule's JsonParser to Dagger; the module method takes no arguments, so the
 * factory holds only the module.
 */
package com.amazon.ftv.profilepicker;

import com.amazon.ftv.profilepicker.voiceutils.JsonParser;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_JsonParserFactory implements Factory<JsonParser> {
  private final ApplicationModule module;

  public ApplicationModule_JsonParserFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public JsonParser get() {
    // Each call asks the module again and nothing is cached here; a null parser throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.jsonParser(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<JsonParser> create(ApplicationModule module) {
    return new ApplicationModule_JsonParserFactory(module);
  }
}
