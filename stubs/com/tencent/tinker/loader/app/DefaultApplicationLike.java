/*
 * Stand-in for Tinker's DefaultApplicationLike (hot-patch SDK, not served by the registry here):
 * the application delegate TinkerApplication creates and forwards its lifecycle to. Of the
 * loader's arguments only the application is kept; nothing here reads the others.
 */
package com.tencent.tinker.loader.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

public class DefaultApplicationLike {

    private final Application application;

    /**
     * Only the application is kept; the real class also keeps the flags, start times and result
     * intent and offers getters for them.
     */
    public DefaultApplicationLike(Application application, int tinkerFlags,
                                  boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                                  long applicationStartMillisTime, Intent tinkerResultIntent) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public void onBaseContextAttached(Context base) {
    }

    public void onCreate() {
    }

    public void onTerminate() {
    }

    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
