package com.dallevan.dc.di.module;

import com.squareup.otto.Bus;
import com.dallevan.dc.bus.EventRelay;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * @see RepositoryModule#provideRepository(Bus)
 *
 */
public final class RepositoryFactory implements Factory<EventRelay> {
  private final RepositoryModule repositoryModule;

  private final Provider<Bus> helperProvider;

  public RepositoryFactory(
      RepositoryModule repositoryModule, Provider<Bus> helperProvider) {
    // Checked only with assertions enabled; nulls otherwise fail at the first get.
    assert repositoryModule != null;
    this.repositoryModule = repositoryModule;
    assert helperProvider != null;
    this.helperProvider = helperProvider;
  }

  @Override
  public EventRelay get() {
    return provideRepository();
  }

  public static Factory<EventRelay> create(
      RepositoryModule repositoryModule, Provider<Bus> helperProvider) {
    return new RepositoryFactory(repositoryModule, helperProvider);
  }

  /**
   * Proxies {@link RepositoryModule#provideRepository(Bus)}.
   */
  public EventRelay provideRepository() {
    // Asks for the helper on each call; with the cached helper provider, every relay shares one
    // helper.
    return Preconditions.checkNotNull(
        repositoryModule.provideRepository(helperProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
