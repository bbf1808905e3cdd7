/*
 * Builds the application's object graph: the Builder collects modules, initialize turns each
 * module method into a lazily created, cached provider, and ActivityComponentImpl reuses those
 * providers to fill fields of ExActivity and StationSyncTask. Because the activity component is an
 * inner class reading the outer fields, every component returned by createActivityComponent shares
 * the same bus, relay, client, Gson and ApiService instances. Only AppModule must be supplied; the
 * other modules are created with their default constructors.
 */
package com.dallevan.dc.di;

import android.content.Context;

import com.squareup.otto.Bus;
import com.google.gson.Gson;
import com.dallevan.dc.activity.ExActivity;
import com.dallevan.dc.activity.ExActivity_MembersInjector;
import com.dallevan.dc.bus.EventRelay;
import com.dallevan.dc.di.module.ApiServiceFactory;
import com.dallevan.dc.di.module.GsonFactory;
import com.dallevan.dc.di.module.NetworkModule;
import com.dallevan.dc.di.module.OkHttpClientFactory;
import com.dallevan.dc.di.module.EventRelayFactory;
import com.dallevan.dc.di.module.EventBusModule;
import com.dallevan.dc.di.module.BusFactory;
import com.dallevan.dc.di.module.MessageProviderFactory;
import com.dallevan.dc.di.module.UtilModule;
import com.dallevan.dc.http.ApiService;
import com.dallevan.dc.interfaces.MessageProvider;
import com.dallevan.dc.station.StationSyncTask;
import com.dallevan.dc.station.StationSyncTask_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Each provider field is a DoubleCheck wrapper, so its object is built on the first get() and
   * that same instance is returned afterwards.
   */
  private Provider<Context> contextProvider;

  private Provider<Bus> busProvider;

  private Provider<EventRelay> eventRelayProvider;

  private Provider<MessageProvider> messageProviderProvider;

  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<Gson> gsonProvider;

  private Provider<ApiService> apiServiceProvider;

  /**
   * Private so instances come only from Builder.build(), which has already filled every module
   * field.
   */
  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: a provider must exist before any factory that takes it, e.g. busProvider
   * before eventRelayProvider and apiServiceProvider.
   */
  private void initialize(final Builder builder) {
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.appModule));
    this.busProvider = DoubleCheck.provider(BusFactory.create(builder.eventBusModule));
    this.eventRelayProvider =
        DoubleCheck.provider(
            EventRelayFactory.create(builder.eventBusModule, busProvider));
    this.messageProviderProvider = DoubleCheck.provider(MessageProviderFactory.create(builder.utilModule));
    // The client factory receives contextProvider, so the context provider must already be
    // assigned here.
    this.okHttpClientProvider =
        DoubleCheck.provider(
            OkHttpClientFactory.create(builder.networkModule, contextProvider));
    this.gsonProvider = DoubleCheck.provider(GsonFactory.create(builder.utilModule));
    // Wired last because it takes the bus, client and Gson providers; none of them is asked for an
    // object until ApiService itself is first requested.
    this.apiServiceProvider =
        DoubleCheck.provider(
            ApiServiceFactory.create(
                builder.networkModule, busProvider,
                okHttpClientProvider, gsonProvider));
  }

  @Override
  public ActivityComponent createActivityComponent(ActivityModule activityModule) {
    return new ActivityComponentImpl(activityModule);
  }

  /**
   * Non-static so its injectors can use the outer component's providers instead of building their
   * own.
   */
  private final class ActivityComponentImpl implements ActivityComponent {
    private Provider<ExActivity> activityProvider;

    private MembersInjector<ExActivity> exActivityMembersInjector;

    private MembersInjector<StationSyncTask> stationSyncTaskMembersInjector;

    /**
     * A new instance is made on every createActivityComponent call, but its injectors hold only
     * the shared outer providers.
     */
    private ActivityComponentImpl(ActivityModule activityModule) {
      Preconditions.checkNotNull(activityModule);
      initialize(activityModule);
    }

    private void initialize(final ActivityModule activityModule) {
      this.exActivityMembersInjector = ExActivity_MembersInjector.create(
              eventRelayProvider, messageProviderProvider, apiServiceProvider);
      this.stationSyncTaskMembersInjector = StationSyncTask_MembersInjector.create(okHttpClientProvider, gsonProvider);
      this.activityProvider = DoubleCheck.provider(ActivityFactory.create(activityModule));
    }

    @Override
    public void injectActivity(ExActivity activity) {
      // Sets ExActivity's injected members from the relay, message provider and ApiService
      // providers.
      exActivityMembersInjector.injectMembers(activity);
    }

    @Override
    public void injectSyncTask(StationSyncTask task) {
      // Sets StationSyncTask's injected members from the shared OkHttp client and Gson providers.
      stationSyncTaskMembersInjector.injectMembers(task);
    }

  }

  /**
   * Only appModule has a setter, so the event bus, util and network modules always come from the
   * defaults in build().
   */
  public static final class Builder {
    private AppModule appModule;

    private EventBusModule eventBusModule;

    private UtilModule utilModule;

    private NetworkModule networkModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // A null module is rejected here with NullPointerException rather than at build time.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      // AppModule has no default: without it contextProvider, and through it the OkHttp client,
      // could not be built.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (eventBusModule == null) {
        this.eventBusModule = new EventBusModule();
      }
      if (utilModule == null) {
        this.utilModule = new UtilModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new DaggerAppComponent(this);
    }
  }
}
