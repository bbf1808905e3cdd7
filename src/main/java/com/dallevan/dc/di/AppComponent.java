/*
 * Exposes one method that derives an activity-level component from a module.
 */
package com.dallevan.dc.di;

import javax.inject.Singleton;

/**Dagger依赖注入组件，并非真正依赖注入，而是子组件创建入口
 */
@Singleton
public interface AppComponent {

    ActivityComponent createActivityComponent(ActivityModule activityModule);
}
