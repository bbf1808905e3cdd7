/*
 * Runs at app start and chooses between automatic login and the login screen. initData reads the
 * stored phone account; if it is empty, the progress view is hidden and a Timer opens
 * LoginActivity after one second. If an account is stored, loadData sends a login request with
 * that account and the installation id. The reply comes back through the Otto subscriber, which
 * keeps only payloads for this screen's viewId. On success it loads the locally saved user state
 * into MyApplication statics, or inserts a new local user, and opens the home screen; failures
 * with request code 103 open login instead.
 */
package com.dallevan.dc.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;
import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.base.database.UserDao;
import com.dallevan.dc.base.database.UserDaoImpl;
import com.dallevan.dc.base.model.UserModel;
import com.dallevan.dc.base.util.InstallationId;
import com.dallevan.dc.beans.User;
import com.dallevan.dc.bus.EventRelayHost;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RData;
import com.dallevan.dc.http.rdata.RUserLogin;
import com.dallevan.dc.http.rdata.RetData;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.DateUtils;
import com.dallevan.dc.util.DialogUtils;
import com.dallevan.dc.util.PhonePrefs;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends ExActivity {

    private Timer timer;

    private LinearLayout progressLayout;
    /**
     * Starts as "" so loadData sends nothing until initData has copied a stored phone into it.
     */
    private String account = "";
    private String deviceId = "";

    private void scheduleLogin(long delay) {
        // The task runs on the Timer's own background thread, not the UI thread, after delay
        // milliseconds.
        timer.schedule(new TimerTask() {
            public void run() {
                goToLogin();
            }
        }, delay);
    }


    private void findViews() {
        progressLayout = (LinearLayout) findViewById(R.id.layProgress);
    }

    private void initData() {
        // 获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen width is kept in a static on AppNavigator for other code to read.
        AppNavigator.widthPixels = dm.widthPixels;
        timer = new Timer();
        // 判断是否需要等待
        account = PhonePrefs.getPhone();
        // With no stored account there is nothing to log in with, so the spinner is hidden and the
        // login screen opens after 1000 ms; loadData then skips the request because account is
        // still empty.
        if (DateUtils.isEmpty(account)) {
            progressLayout.setVisibility(View.GONE);
            scheduleLogin(1000);
        }
    }

    private void goToLogin() {
        startActivityOf(LoginActivity.class);
        finish();
    }

    @Override
    protected void loadData() {
        if (!DateUtils.isEmpty(account)) {
            // The device is identified by an installation id sent with the login.
            deviceId = InstallationId.getInstallationId(this);
            // 发送登录请求
            try {
                // An exception while sending is only printed; nothing navigates away from the
                // splash in that case.
                apiService.login(viewId, account, deviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ui_splash);
        findViews();
        initData();
    }


    @Override
    protected void onDestroy() {
        // Cancelling drops a pending goToLogin so it cannot start the login screen after this
        // activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Subscribe
    public void onHttpResponseListener(EventRelayHost.Box box) {
        Object obj = box.value;
        //判断是否是本身的订阅
        if (obj instanceof RData && ((RData) obj).getViewId() != viewId) {
            return;
        }
        if (obj instanceof RetData) {
            DialogUtils.dismissProgress();
            RetData retData = (RetData) obj;
            // A nonzero result is a failure. Only request code 103 leaves the splash, for login.
            // Other failures stay here.
            if (retData.getResult() != 0) {
                DialogUtils.showToast(this, this.messageProvider.getErrorMessage(retData.getResult()));
                if(retData.getReqCode() == 103) {
                    AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_LOGIN, null);
                    finish();
                }
            }
        } else if (obj instanceof RUserLogin) {
            // 初始化用户信息
            MyApplication.user = new User();
            // MyApplication.user is replaced by a fresh User that holds only the account id.
            MyApplication.user.setAccountid(account);
            UserDao dao = UserDaoImpl.getInstance(this);
            // 初始化用户信息
            UserModel user = dao.findByAccountId(account);
            // A saved row for this account restores the trade and lock fields into MyApplication
            // statics.
            if (null != user) {
                MyApplication.bType = user.bType;
                MyApplication.oType = user.oType;
                MyApplication.lastTradeTime = user.lastTradeTime;
                MyApplication.bikeCode = user.bikeCode;
                MyApplication.lockNo = user.lockNo;
                // An empty beginTime is read as 0; any other value is parsed as a decimal long.
                MyApplication.beginTime = Long.valueOf(DateUtils.isEmpty(user.beginTime) ? "0" : user.beginTime);
            } else {    // 用户不存在
                // The first login of an account on this device stores a new row keyed by the
                // account.
                dao.insert(new UserModel(account));
            }
            AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_HOME, null);
            // finish removes the splash, so Back from home does not return to it.
            finish();
        }
        // 请求错误
        else if (obj instanceof ErrorData) {
            DialogUtils.dismissProgress();
            ErrorData errorData = (ErrorData) obj;
            DialogUtils.showToast(this, errorData.getInfo());
            if(errorData.getReqCode() == 103) {
                AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_LOGIN, null);
                finish();
            }
        }
    }

}
