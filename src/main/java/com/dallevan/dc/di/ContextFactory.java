/*
 * Adapts AppModule to Dagger's Factory interface: each get() asks the module for its Context and
 * throws NullPointerException with the given message when it is null.
 */
package com.dallevan.dc.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * @see AppModule#provideContext()
 *
 */
public final class ContextFactory implements Factory<Context> {
  private final AppModule appModule;

  public ContextFactory(AppModule appModule) {
    // Checked only with assertions enabled; otherwise a null module fails later, on the first
    // get().
    assert appModule != null;
    this.appModule = appModule;
  }

  @Override
  public Context get() {
    return provideContext();
  }

  public static Factory<Context> create(AppModule appModule) {
    return new ContextFactory(appModule);
  }

  /**
   * Proxies {@link AppModule#provideContext()}.
   */
  public Context provideContext() {
    return Preconditions.checkNotNull(
        appModule.provideContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
