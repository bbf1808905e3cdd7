package com.dallevan.dc.di.module;

import android.content.Context;

import com.squareup.otto.Bus;
import com.google.gson.Gson;
import com.dallevan.dc.base.net.HttpClientFactory;
import com.dallevan.dc.http.ApiService;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

public class NetworkModule {

    /**
     * Singleton scope: every caller shares one ApiService built from the shared bus, client and
     * Gson.
     */
    @Singleton
    public ApiService provideApiService(Bus bus, OkHttpClient okHttpClient, Gson gson) {
        return new ApiService(bus, okHttpClient, gson);
    }


    /**
     * Built from the application context supplied by AppModule.
     */
    @Singleton
    public OkHttpClient provideOkHttpClient(Context context) {
        return HttpClientFactory.create(context);
    }

}
