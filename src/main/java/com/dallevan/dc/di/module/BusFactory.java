/*
 * Dagger factory that hands out the Otto Bus from EventBusModule; get and provideBus both call the
 * module and reject a null result with a NullPointerException carrying the message shown.
 */
package com.dallevan.dc.di.module;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * @see EventBusModule#provideBus()
 *
 */
public final class BusFactory implements Factory<Bus> {
  private final EventBusModule eventBusModule;

  public BusFactory(EventBusModule eventBusModule) {
    assert eventBusModule != null;
    this.eventBusModule = eventBusModule;
  }

  @Override
  public Bus get() {
    return provideBus();
  }

  /**
   * Static entry point for the generated component, equivalent to calling the constructor.
   */
  public static Factory<Bus> create(EventBusModule eventBusModule) {
    return new BusFactory(eventBusModule);
  }

  /**
   * Proxies {@link EventBusModule#provideBus()}.
   */
  public Bus provideBus() {
    // Every direct call creates a new instance; sharing depends on the DoubleCheck wrapper in
    // DaggerAppComponent.
    return Preconditions.checkNotNull(
        eventBusModule.provideBus(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
