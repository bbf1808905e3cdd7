/*
 * Adapts ActivityModule to Dagger's Factory interface: each get() returns the module's activity
 * and throws NullPointerException with the given message when that activity is null.
 */
package com.dallevan.dc.di;

import com.dallevan.dc.activity.ExActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * @see ActivityModule#getActivity()
 *
 */
public final class ActivityFactory implements Factory<ExActivity> {
  private final ActivityModule activityModule;

  public ActivityFactory(ActivityModule activityModule) {
    // Checked only when the JVM runs with assertions enabled; otherwise a null module surfaces as
    // a NullPointerException on the first get().
    assert activityModule != null;
    this.activityModule = activityModule;
  }

  @Override
  public ExActivity get() {
    return provideActivity();
  }

  public static Factory<ExActivity> create(ActivityModule activityModule) {
    return new ActivityFactory(activityModule);
  }

  /**
   * Proxies {@link ActivityModule#getActivity()}.
   */
  public ExActivity provideActivity() {
    return Preconditions.checkNotNull(
        activityModule.getActivity(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
