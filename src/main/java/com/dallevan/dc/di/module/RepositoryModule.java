package com.dallevan.dc.di.module;

import com.squareup.otto.Bus;
import com.dallevan.dc.bus.EventRelay;

import javax.inject.Singleton;

public class RepositoryModule {

    @Singleton
    public Bus provideHttpHelper() {
        return new Bus();
    }
    
    /**
     * Receives the same helper instance that ApiService gets from the component.
     */
    @Singleton
    public EventRelay provideRepository(Bus helper) {
        return new EventRelay(helper);
    }


}
