package com.dallevan.dc.di.module;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * @see RepositoryModule#provideHttpHelper()
 *
 */
public final class ServiceFactory implements Factory<Bus> {
  private final RepositoryModule repositoryModule;

  public ServiceFactory(RepositoryModule repositoryModule) {
    assert repositoryModule != null;
    this.repositoryModule = repositoryModule;
  }

  @Override
  public Bus get() {
    return provideHttpHelper();
  }

  public static Factory<Bus> create(RepositoryModule repositoryModule) {
    return new ServiceFactory(repositoryModule);
  }

  /**
   * Proxies {@link RepositoryModule#provideHttpHelper()}.
   */
  public Bus provideHttpHelper() {
    // Every direct call creates a new instance; sharing depends on the DoubleCheck wrapper in
    // DaggerAppComponent.
    return Preconditions.checkNotNull(
        repositoryModule.provideHttpHelper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
