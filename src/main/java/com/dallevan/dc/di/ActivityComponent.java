/*
 * Fills dependencies into an ExActivity or StationSyncTask; AppComponent creates one per
 * ActivityModule.
 */
package com.dallevan.dc.di;

import com.dallevan.dc.activity.ExActivity;
import com.dallevan.dc.station.StationSyncTask;

/**Activity级的依赖注入
 */
public interface ActivityComponent {
    void injectActivity(ExActivity activity);

    void injectSyncTask(StationSyncTask task);
}
