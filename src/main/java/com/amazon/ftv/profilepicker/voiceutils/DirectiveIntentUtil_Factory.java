/*
 * Dagger factory for DirectiveIntentUtil: create hands out one shared stateless factory, while
 * each get call builds a fresh instance.
 */
package com.amazon.ftv.profilepicker.voiceutils;

import dagger.internal.Factory;

public final class DirectiveIntentUtil_Factory implements Factory<DirectiveIntentUtil> {
  /**
   * One factory object is enough because it holds no state.
   */
  private static final DirectiveIntentUtil_Factory INSTANCE = new DirectiveIntentUtil_Factory();

  @Override
  public DirectiveIntentUtil get() {
    return new DirectiveIntentUtil();
  }

  public static Factory<DirectiveIntentUtil> create() {
    return INSTANCE;
  }
}
