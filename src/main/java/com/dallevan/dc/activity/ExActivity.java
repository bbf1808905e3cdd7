/*
 * Base activity for the app's screens. On creation it injects the event relay, message provider
 * and API service, then registers itself on the relay. It also takes its hashCode as viewId, which
 * subclasses pass with requests and compare with RData responses. While resumed, it listens for
 * rent and return broadcasts and routes them through AppNavigator to the home screen or a return
 * dialog. It also tells the navigator which activity is current. loadData runs only on the first
 * resume, and back presses go to the navigator first.
 */
package com.dallevan.dc.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.d;
import com.amap.api.navi.model.e;
import com.amap.api.navi.model.g;
import com.amap.api.navi.model.j;
import com.amap.api.navi.model.k;
import com.amap.api.navi.model.m;
import com.amap.api.navi.model.n;
import com.amap.api.navi.model.p;
import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.beans.User;
import com.dallevan.dc.bus.EventRelay;
import com.dallevan.dc.di.ActivityComponent;
import com.dallevan.dc.di.ActivityModule;
import com.dallevan.dc.http.ApiService;
import com.dallevan.dc.interfaces.MessageProvider;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.AppState;
import com.dallevan.dc.util.DialogUtils;
import com.dallevan.dc.util.PhonePrefs;
import com.dallevan.dc.util.StatusBarUtils;
import com.dallevan.dc.widget.ReceiverRegistry;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class ExActivity extends AppCompatActivity implements AMapNaviListener {
    @Inject
    protected EventRelay eventBus;
    @Inject
    protected MessageProvider messageProvider;
    @Inject
    protected ApiService apiService;

    protected Handler handler;
    private ActivityComponent component;
    /**
     * This stays 0 until onCreate sets it to hashCode(), so a request sent before super.onCreate
     * would carry 0.
     */
    protected int viewId = 0;
    /**
     * Holds the height returned by applyLightStatusBar in onCreate; subclasses such as
     * CertifyActivity pass it to restoreStatusBar after super.onCreate.
     */
    protected int statusBarHeight = 0;

    /**
     * True from onCreate until the first onPause, so only the first onResume calls loadData.
     */
    private boolean firstResume = false;

    /**
     * This receiver is registered in onResume and unregistered in onPause through
     * ReceiverRegistry.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dallevan.dc.action.rent")) {
                String mac = intent.getStringExtra("MAC");
                // size defaults to 1 when the rent intent lacks it; the home screen gets Crop set
                // to true, type "1", the MAC and size.
                int size = intent.getIntExtra("size", 1);
                Bundle bundle = new Bundle();
                bundle.putBoolean("Crop", true);
                bundle.putString("type", "1");
                bundle.putString("MAC", mac);
                bundle.putInt("size", size);
                AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_HOME, bundle);
            } else if (action.equals("com.dallevan.dc.action.return")) {
                Bundle extras = intent.getExtras();
                String title = extras.getString("title");
                // type defaults to "1". Trace: on a screen other than CaptureActivity, type "1"
                // shows the return dialog and then, because it is not "4", also calls openModule.
                // On CaptureActivity it skips the dialog and only reaches openModule.
                String type = extras.getString("type", "1");
                String extra = extras.getString("extra");
                if ("1".equals(type) && !(context instanceof CaptureActivity)) {
                    if (context instanceof ExActivity) {
                        ((ExActivity) context).showReturnResult(title, extra);
                    }
                }
                // For type "4", notifyCarReturned is called on AppState.bleDevice when it is set,
                // and then the dialog is shown. On CaptureActivity, type "4" does nothing.
                if ("4".equals(type)) {
                    if (!(context instanceof CaptureActivity)) {
                        if (context instanceof ExActivity) {
                            if (AppState.bleDevice != null) {
                                try {
                                    AppState.bleDevice.notifyCarReturned();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            ((ExActivity) context).showReturnResult(title, extra);
                        }
                    }
                } else {
                    if (context instanceof ExActivity) {
                        ((ExActivity) context).openModule(title, type, extra);
                    }
                }

            }
        }
    };

    private void onLeaveForeground() {
    }

    public void startActivityOf(Class<? extends AppCompatActivity> activityClazz) {
        startActivity(new Intent(this, activityClazz));
    }

    /**
     * Looks only at the top task through getRunningTasks(1) and returns true when its top activity
     * belongs to this app's package; an empty list gives false.
     */
    private boolean isAppOnTop() {
        boolean isTop = false;
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
        if (list.size() > 0) {
            if ("com.dallevan.dc".equals(list.get(0).topActivity.getPackageName())) {
                isTop = true;
            }
        }
        return isTop;
    }

    private boolean isScreenOn() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    /**
     * This override and the other one- and two-letter listener overrides below have empty bodies,
     * so those callbacks do nothing here.
     */
    @Override
    public void a(int code) {

    }

    @Override
    public void a(int code, String text) {

    }

    @Override
    public void a(d data) {

    }

    @Override
    public void a(e data) {

    }

    @Override
    public void a(g data) {

    }

    @Override
    public void a(j data) {

    }

    @Override
    public void a(m data) {

    }

    @Override
    public void a(n data) {

    }

    @Override
    public void a(p data) {

    }

    @Override
    public void a(com.autonavi.a.a_2 data) {

    }

    public void showReturnResult(String title, String extra) {
        try {
            // A null or malformed extra throws here and is caught below, so no dialog appears. A
            // missing "url" key gives an empty string from optString, and the title argument is
            // not used.
            JSONObject jsonObject = new JSONObject(extra);
            String url = jsonObject.optString("url");
            AppNavigator.INSTANCE.showTipDialog(null, getString(R.string.returncarsuccess), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * title is not used. type and extra go to the home screen with Crop set.
     */
    public void openModule(String title, String type, String extra) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("Crop", true);
        bundle.putString("type", type);
        bundle.putString("extra", extra);
        AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_HOME, bundle);
    }

    @Override
    public void a(int[] ids) {

    }

    @Override
    public void a(com.amap.api.navi.model.a_2[] items, byte[] data, byte[] extra) {

    }

    @Override
    public void a(com.amap.api.navi.model.c[] items) {

    }

    @Override
    public void a(j[] items) {

    }

    @Override
    public void a(k[] items) {

    }

    @Override
    public void onCalculateRouteSuccess() {

    }

    /**
     * Only this callback and onInitNaviFailure() act here; each shows a failure toast.
     */
    @Override
    public void onCalculateRouteFailure(int code) {
        DialogUtils.showToastRes(this, R.string.navi_calculate_fail);
    }

    @Override
    public void c(int code) {

    }

    @Override
    public void d(int code) {

    }

    @Override
    public void d(boolean flag) {

    }

    /**
     * This is called from onResume, and only on the first resume after creation; the base version
     * does nothing.
     */
    protected void loadData() {
        // child override
    }

    @Override
    public void e() {

    }

    @Override
    public void e(int code) {

    }

    @Override
    public void e_() {

    }

    @Override
    public void onInitNaviFailure() {
        DialogUtils.showToastRes(this, R.string.navi_init_fail);
    }

    @Override
    public void g() {

    }

    @Override
    public void i() {

    }

    @Override
    public void k() {

    }

    @Override
    public void l() {

    }

    /**
     * Hides the built-in title and shows the up arrow, which subclasses handle as
     * android.R.id.home. It does nothing when no support action bar is set.
     */
    protected void initActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    protected MyApplication getApp() {
        return MyApplication.getInstance();
    }

    @Override
    public void o() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before injection and before any subclass calls setContentView; subclasses read the
        // returned height from statusBarHeight.
        statusBarHeight = StatusBarUtils.applyLightStatusBar(this);
        getComponent().injectActivity(this);
        // Injection must come first, because eventBus is an injected field. onDestroy hands the
        // same instance to unregister.
        eventBus.register(this);
        // Subclasses pass this value with each request and drop RData responses whose viewId
        // differs.
        viewId = hashCode();
        firstResume = true;
        // When the shared user is missing or has no account id, a new User is built from the phone
        // stored in PhonePrefs, with a balance of "0.00". As a result, MyApplication.user is
        // non-null once any of these screens has been created.
        if (MyApplication.user == null || MyApplication.user.getAccountid() == null) {
            Log.e("tom5", "@*@*@*@*:::重置数据");
            MyApplication.user = new User();
            MyApplication.user.setAccountid(PhonePrefs.getPhone());
            MyApplication.user.setBalance("0.00");//余额
        }
    }

    @Override
    protected void onDestroy() {
        // The relay registration from onCreate is undone before the navigator drops this activity
        // and before super.onDestroy.
        eventBus.unregister(this);
        if (handler != null) {
            handler = null;
        }
        AppNavigator.INSTANCE.unregisterActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The navigator gets the back key first; a true result from it consumes the press, and
            // otherwise normal back handling runs.
            if (AppNavigator.INSTANCE.handleBackPressed()) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        // This pairs with the registration in onResume, so broadcasts are received only between
        // resume and pause. Clearing firstResume keeps later resumes from calling loadData.
        ReceiverRegistry.unregister(this, actionReceiver);
        firstResume = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The navigator is told of the current activity before super.onResume, so it points here
        // while this screen is in front.
        AppNavigator.INSTANCE.setCurrentActivity(this);
        super.onResume();
        ReceiverRegistry.register(this, actionReceiver, "com.dallevan.dc.action.rent", "com.dallevan.dc.action.return");
        if (firstResume) {
            loadData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onLeaveForeground runs when the screen is off, or when the screen is on but another
        // package's activity is at the top. A stop caused by moving between this app's own screens
        // calls neither branch.
        if (!isScreenOn()) {
            Log.i("tom", "------onStop().isPower");
            onLeaveForeground();
        } else {
            if (!isAppOnTop()) {
                Log.i("tom", "------onStop().isTop");
                onLeaveForeground();
            }
        }
    }

    public ActivityComponent getComponent() {
        if (component == null) {
            // Built once, on first use, from the application component with this activity's
            // module, then cached for later calls.
            component = getApp().component().createActivityComponent(new ActivityModule(this));
        }
        return component;
    }

    public EventRelay getEventBus() {
        return eventBus;
    }
}
