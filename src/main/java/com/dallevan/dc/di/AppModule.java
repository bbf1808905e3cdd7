/*
 * Supplies the Application passed at construction as the app-wide Context, which ContextFactory
 * reads through provideContext.
 */
package com.dallevan.dc.di;

import android.app.Application;
import android.content.Context;

import javax.inject.Singleton;

/**本应用程序Application级别的依赖提供
 */
public class AppModule {

    private Application application;

    public AppModule(Application application) {

        this.application = application;
    }

    @Singleton
    public Context provideContext() {
        return application;
    }
}
