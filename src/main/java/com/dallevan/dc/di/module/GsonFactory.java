/*
 * Dagger factory returning UtilModule's Gson on each get(); a null result throws
 * NullPointerException, and DaggerAppComponent caches the first instance through DoubleCheck.
 */
package com.dallevan.dc.di.module;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * @see UtilModule#provideGson()
 *
 */
public final class GsonFactory implements Factory<Gson> {
  private final UtilModule utilModule;

  public GsonFactory(UtilModule utilModule) {
    assert utilModule != null;
    this.utilModule = utilModule;
  }

  @Override
  public Gson get() {
    return provideGson();
  }

  public static Factory<Gson> create(UtilModule utilModule) {
    return new GsonFactory(utilModule);
  }

  /**
   * Proxies {@link UtilModule#provideGson()}.
   */
  public Gson provideGson() {
    return Preconditions.checkNotNull(utilModule.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
