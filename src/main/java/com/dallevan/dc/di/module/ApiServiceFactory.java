/*
 * Dagger factory that builds the ApiService through NetworkModule, pulling the bus, OkHttp client
 * and Gson from their providers on each get(). DaggerAppComponent wraps it in DoubleCheck, so that
 * construction runs once and the result is reused.
 */
package com.dallevan.dc.di.module;

import com.squareup.otto.Bus;
import com.google.gson.Gson;
import com.dallevan.dc.http.ApiService;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;

/**
 * @see NetworkModule#provideApiService(Bus, OkHttpClient, Gson)
 *
 */
public final class ApiServiceFactory implements Factory<ApiService> {
  private final NetworkModule networkModule;

  private final Provider<Bus> busProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  public ApiServiceFactory(
      NetworkModule networkModule,
      Provider<Bus> busProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    // These null checks run only with assertions enabled; without them a null argument fails on
    // the first get().
    assert networkModule != null;
    this.networkModule = networkModule;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ApiService get() {
    return provideApiService();
  }

  public static Factory<ApiService> create(
      NetworkModule networkModule,
      Provider<Bus> busProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    return new ApiServiceFactory(
        networkModule, busProvider, okHttpClientProvider, gsonProvider);
  }

  /**
   * Proxies {@link NetworkModule#provideApiService(Bus, OkHttpClient, Gson)}.
   */
  public ApiService provideApiService() {
    // Dependencies are fetched here rather than in the constructor, so creating the factory never
    // forces the bus, client or Gson into existence; a null ApiService throws NullPointerException
    // with the message below.
    return Preconditions.checkNotNull(
        networkModule.provideApiService(
            busProvider.get(), okHttpClientProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
