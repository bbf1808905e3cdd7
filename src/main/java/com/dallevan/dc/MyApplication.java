/*
 * Holds app-wide state and starts the app's SDKs as a Tinker application-like object, which
 * TinkerContext loads by class name. onBaseContextAttached runs first and prepares MultiDex and
 * Tinker patching. onCreate then sets up crash reporting, the WeChat API, ShareSDK and the Dagger
 * component. Static fields carry session values such as the user, bike code and lock number
 * between screens. getInstance, getWxApi and component return null until onCreate has run.
 */
package com.dallevan.dc;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import cn.sharesdk.framework.ShareSDK;

import com.dallevan.dc.beans.User;
import com.dallevan.dc.di.AppComponent;
import com.dallevan.dc.di.AppModule;
import com.dallevan.dc.di.DaggerAppComponent;
import com.dallevan.dc.interfaces.WxApiProvider;
import com.dallevan.dc.util.AppConfig;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

public class MyApplication extends DefaultApplicationLike implements WxApiProvider {
    /**
     * Assigned in onCreate only after msgApi is created, so a caller that reaches getWxApi through
     * getInstance gets a created API.
     */
    private static MyApplication INSTANCE = null;
    private IWXAPI msgApi;
    private AppComponent appComponent;
    public static boolean isGps = false;
    public static User user;
    public static String lastTradeTime = "";

    public static int bType = 0;
    public static int oType = 0;
    public static String bikeCode       = "";     //车牌号
    public static String lockNo         = "";     //锁编号
    public static int time              = 0;
    public static long beginTime        = 0;
    public static MyApplication getInstance() {
        return INSTANCE;
    }

    public MyApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    /**
     * 通过AppModule构建一个AppComponent
     */
    private void initComponent() {
        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(getApplication()))
                .build();
    }

    /**
     * 获取AppComponent提供的容器
     */
    public AppComponent component() {
        return appComponent;
    }

    @Override
    public IWXAPI getWxApi() {
        return msgApi;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex must be installed before any class from a secondary dex file is touched, so it
        // comes before the Tinker install.
        MultiDex.install(base);
        Beta.installTinker(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Bugly.init(getApplication(), "YOUR_BUGLY_APP_ID", false);

        // The same AppConfig app id is used both to create the API and to register it.
        msgApi = WXAPIFactory.createWXAPI(getApplication(), AppConfig.getAppId(getApplication()), true);
        msgApi.registerApp(AppConfig.getAppId(getApplication()));
        INSTANCE = this;

        ShareSDK.initSDK(getApplication());   //初始化ShareSDK

        // Built near the end of setup, after ShareSDK; until this line runs, component() returns
        // null.
        initComponent();

        enabledDebugMode();
    }

    private void enabledDebugMode() {
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }
}
