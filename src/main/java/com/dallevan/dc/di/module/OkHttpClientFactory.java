/*
 * Dagger factory building the OkHttp client through NetworkModule from the Context its provider
 * supplies. The Context is fetched only when get() runs, and DaggerAppComponent wraps this factory
 * in DoubleCheck, so one client is created and shared by ApiService and StationSyncTask.
 */
package com.dallevan.dc.di.module;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;

/**
 * @see NetworkModule#provideOkHttpClient(Context)
 *
 */
public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule networkModule;

  private final Provider<Context> contextProvider;

  public OkHttpClientFactory(NetworkModule networkModule, Provider<Context> contextProvider) {
    assert networkModule != null;
    this.networkModule = networkModule;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient();
  }

  public static Factory<OkHttpClient> create(
      NetworkModule networkModule, Provider<Context> contextProvider) {
    return new OkHttpClientFactory(networkModule, contextProvider);
  }

  /**
   * Proxies {@link NetworkModule#provideOkHttpClient(Context)}.
   */
  public OkHttpClient provideOkHttpClient() {
    // Throws NullPointerException with this message if the module returns a null client.
    return Preconditions.checkNotNull(
        networkModule.provideOkHttpClient(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
