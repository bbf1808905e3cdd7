/*
 * Dagger factory for the MessageProvider returned by UtilModule.provideMessageProvider; get simply
 * delegates to provideMessageProvider, which throws a NullPointerException with the shown message
 * if the module returns null.
 */
package com.dallevan.dc.di.module;

import com.dallevan.dc.interfaces.MessageProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * @see UtilModule#provideMessageProvider()
 *
 */
public final class MessageProviderFactory implements Factory<MessageProvider> {
  private final UtilModule utilModule;

  public MessageProviderFactory(UtilModule utilModule) {
    assert utilModule != null;
    this.utilModule = utilModule;
  }

  @Override
  public MessageProvider get() {
    return provideMessageProvider();
  }

  public static Factory<MessageProvider> create(UtilModule utilModule) {
    // Static entry point used by the component; it builds a new factory on each call.
    return new MessageProviderFactory(utilModule);
  }

  /**
   * Proxies {@link UtilModule#provideMessageProvider()}.
   */
  public MessageProvider provideMessageProvider() {
    // Each call makes a new StatusMessages; only the component's DoubleCheck wrapper keeps it
    // single.
    return Preconditions.checkNotNull(
        utilModule.provideMessageProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
