package com.dallevan.dc.di.module;

import com.a.a.b_2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * @see RepositoryModule#provideHttpHelper()
 *
 */
public final class ServiceFactory implements Factory<b_2> {
  private final RepositoryModule repositoryModule;

  public ServiceFactory(RepositoryModule repositoryModule) {
    assert repositoryModule != null;
    this.repositoryModule = repositoryModule;
  }

  @Override
  public b_2 get() {
    return provideHttpHelper();
  }

  public static Factory<b_2> create(RepositoryModule repositoryModule) {
    return new ServiceFactory(repositoryModule);
  }

  /**
   * Proxies {@link RepositoryModule#provideHttpHelper()}.
   */
  public b_2 provideHttpHelper() {
    // Every direct call creates a new instance; sharing depends on the DoubleCheck wrapper in
    // DaggerAppComponent.
    return Preconditions.checkNotNull(
        repositoryModule.provideHttpHelper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
