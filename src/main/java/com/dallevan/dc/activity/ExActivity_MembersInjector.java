package com.dallevan.dc.activity;

import com.dallevan.dc.bus.EventRelay;
import com.dallevan.dc.http.ApiService;
import com.dallevan.dc.interfaces.MessageProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExActivity_MembersInjector implements MembersInjector<ExActivity> {
  private final Provider<EventRelay> eventBusProvider;

  private final Provider<MessageProvider> appInterfaceProvider;

  private final Provider<ApiService> httpClientProvider;

  public ExActivity_MembersInjector(
      Provider<EventRelay> eventBusProvider,
      Provider<MessageProvider> appInterfaceProvider,
      Provider<ApiService> httpClientProvider) {
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert appInterfaceProvider != null;
    this.appInterfaceProvider = appInterfaceProvider;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
  }

  public static MembersInjector<ExActivity> create(
      Provider<EventRelay> eventBusProvider,
      Provider<MessageProvider> appInterfaceProvider,
      Provider<ApiService> httpClientProvider) {
    return new ExActivity_MembersInjector(eventBusProvider, appInterfaceProvider, httpClientProvider);
  }

  @Override
  public void injectMembers(ExActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.eventBus = eventBusProvider.get();
    instance.appInterface = appInterfaceProvider.get();
    instance.httpClient = httpClientProvider.get();
  }

}
