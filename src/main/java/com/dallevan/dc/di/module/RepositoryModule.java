package com.dallevan.dc.di.module;

import com.a.a.b_2;
import com.dallevan.dc.bus.EventRelay;

import javax.inject.Singleton;

public class RepositoryModule {

    @Singleton
    public b_2 provideHttpHelper() {
        return new b_2();
    }
    
    /**
     * Receives the same helper instance that ApiService gets from the component.
     */
    @Singleton
    public EventRelay provideRepository(b_2 helper) {
        return new EventRelay(helper);
    }


}
