/*
 * Dagger factory that builds an EventRelay by fetching a Bus from busProvider, passing it to
 * EventBusModule.provideEventRelay and then rejecting a null result. It keeps no instance itself,
 * so how many relays exist depends on how the component wraps this factory.
 */
package com.dallevan.dc.di.module;

import com.squareup.otto.Bus;
import com.dallevan.dc.bus.EventRelay;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * @see EventBusModule#provideEventRelay(Bus)
 *
 */
public final class EventRelayFactory implements Factory<EventRelay> {
  private final EventBusModule eventBusModule;

  private final Provider<Bus> busProvider;

  public EventRelayFactory(
      EventBusModule eventBusModule, Provider<Bus> busProvider) {
    // Checked only with assertions enabled; nulls otherwise fail at the first get.
    assert eventBusModule != null;
    this.eventBusModule = eventBusModule;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public EventRelay get() {
    return provideEventRelay();
  }

  /**
   * Static entry point for the generated component, equivalent to the constructor.
   */
  public static Factory<EventRelay> create(
      EventBusModule eventBusModule, Provider<Bus> busProvider) {
    return new EventRelayFactory(eventBusModule, busProvider);
  }

  /**
   * Proxies {@link EventBusModule#provideEventRelay(Bus)}.
   */
  public EventRelay provideEventRelay() {
    // Asks for the bus on each call; with the cached bus provider, every relay shares one
    // bus.
    return Preconditions.checkNotNull(
        eventBusModule.provideEventRelay(busProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
