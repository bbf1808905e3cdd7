/*
 * Fills the two injected fields of a StationSyncTask from Dagger providers. create builds the
 * injector, and injectMembers must run on each task before that task executes.
 */
package com.dallevan.dc.station;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class StationSyncTask_MembersInjector implements MembersInjector<StationSyncTask> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Gson> gsonProvider;

  public StationSyncTask_MembersInjector(
      Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    // These asserts check only when assertions are enabled; otherwise a null provider is stored
    // and fails later, in injectMembers.
    assert clientProvider != null;
    this.clientProvider = clientProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<StationSyncTask> create(
      Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    return new StationSyncTask_MembersInjector(clientProvider, gsonProvider);
  }

  @Override
  public void injectMembers(StationSyncTask instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the providers again, so whether tasks share one client depends on the
    // provider's scope.
    instance.httpClient = clientProvider.get();
    instance.gson = gsonProvider.get();
  }

}
