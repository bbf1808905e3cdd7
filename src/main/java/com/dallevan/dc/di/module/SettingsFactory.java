package com.dallevan.dc.di.module;

import com.dallevan.dc.interfaces.MessageProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * @see UtilModule#provideSettings()
 *
 */
public final class SettingsFactory implements Factory<MessageProvider> {
  private final UtilModule utilModule;

  public SettingsFactory(UtilModule utilModule) {
    assert utilModule != null;
    this.utilModule = utilModule;
  }

  @Override
  public MessageProvider get() {
    return provideSettings();
  }

  public static Factory<MessageProvider> create(UtilModule utilModule) {
    return new SettingsFactory(utilModule);
  }

  /**
   * Proxies {@link UtilModule#provideSettings()}.
   */
  public MessageProvider provideSettings() {
    // Each call makes a new StatusMessages; only the component's DoubleCheck wrapper keeps it
    // single.
    return Preconditions.checkNotNull(
        utilModule.provideSettings(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
