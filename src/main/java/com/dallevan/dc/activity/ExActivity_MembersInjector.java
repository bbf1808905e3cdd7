package com.dallevan.dc.activity;

import com.dallevan.dc.bus.EventRelay;
import com.dallevan.dc.http.ApiService;
import com.dallevan.dc.interfaces.MessageProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExActivity_MembersInjector implements MembersInjector<ExActivity> {
  private final Provider<EventRelay> eventBusProvider;

  private final Provider<MessageProvider> messageProviderProvider;

  private final Provider<ApiService> apiServiceProvider;

  public ExActivity_MembersInjector(
      Provider<EventRelay> eventBusProvider,
      Provider<MessageProvider> messageProviderProvider,
      Provider<ApiService> apiServiceProvider) {
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert messageProviderProvider != null;
    this.messageProviderProvider = messageProviderProvider;
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<ExActivity> create(
      Provider<EventRelay> eventBusProvider,
      Provider<MessageProvider> messageProviderProvider,
      Provider<ApiService> apiServiceProvider) {
    return new ExActivity_MembersInjector(eventBusProvider, messageProviderProvider, apiServiceProvider);
  }

  @Override
  public void injectMembers(ExActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.eventBus = eventBusProvider.get();
    instance.messageProvider = messageProviderProvider.get();
    instance.apiService = apiServiceProvider.get();
  }

}
