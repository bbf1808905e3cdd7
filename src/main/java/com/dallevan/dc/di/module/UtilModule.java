/*
 * Supplies a new Gson and a StatusMessages object as MessageProvider; DaggerAppComponent wraps
 * their factories in DoubleCheck, keeping one instance each.
 */
package com.dallevan.dc.di.module;

import com.google.gson.Gson;
import com.dallevan.dc.interfaces.MessageProvider;
import com.dallevan.dc.interfaces.text.StatusMessages;

import javax.inject.Singleton;

public class UtilModule {

    @Singleton
    public Gson provideGson(){
        return new Gson();
    }

    @Singleton
    public MessageProvider provideMessageProvider(){
        return new StatusMessages();
    }
}
