/*
 * Holds the ExActivity given at construction and returns it unchanged from getActivity.
 */
package com.dallevan.dc.di;

import com.dallevan.dc.activity.ExActivity;

public class ActivityModule {

    private final ExActivity activity;

    public ActivityModule(ExActivity activity) {
        this.activity = activity;
    }

    public ExActivity getActivity() {
        return activity;
    }
}
