/*
 * Supplies an Otto Bus and an EventRelay built on a given bus; neither method caches, so each call
 * constructs a new object.
 */
package com.dallevan.dc.di.module;

import com.squareup.otto.Bus;
import com.dallevan.dc.bus.EventRelay;

import javax.inject.Singleton;

public class EventBusModule {

    @Singleton
    public Bus provideBus() {
        return new Bus();
    }
    
    /**
     * Receives the same bus instance that ApiService gets from the component.
     */
    @Singleton
    public EventRelay provideEventRelay(Bus bus) {
        return new EventRelay(bus);
    }


}
