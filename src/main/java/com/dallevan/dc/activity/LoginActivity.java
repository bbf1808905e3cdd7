/*
 * Signs a user in with a phone number and a six-digit SMS code, then loads the account's state
 * before leaving for the next screen. Tapping the code button locks the phone field, starts a
 * one-second countdown on a Timer and asks apiService to send a code. The countdown reaches the
 * views only through codeHandler. Login calls register, and the answers come back on the Otto bus
 * through onHttpResponseListener, which chains the steps. A register success restores or creates
 * the local UserModel, then calls queryIdCheck and then getBalance, and the deposit in the balance
 * picks the deposit or home screen. Any failure of the code request resets the countdown and
 * unlocks the code button.
 */
package com.dallevan.dc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.luopingelec.permission.PermissionManager;
import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.base.database.UserDao;
import com.dallevan.dc.base.database.UserDaoImpl;
import com.dallevan.dc.base.model.UserModel;
import com.dallevan.dc.base.util.InstallationId;
import com.dallevan.dc.beans.AccountBalance;
import com.dallevan.dc.beans.User;
import com.dallevan.dc.bus.EventRelayHost;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RData;
import com.dallevan.dc.http.rdata.RGetBalance;
import com.dallevan.dc.http.rdata.RHasIDCheck;
import com.dallevan.dc.http.rdata.RetData;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.DateUtils;
import com.dallevan.dc.util.DialogUtils;
import com.dallevan.dc.util.PhonePrefs;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录页面
 */
public class LoginActivity extends ExActivity implements View.OnClickListener {
    /**
     * Non-null only while a countdown runs. It and countdown are guarded by the activity's
     * monitor, which startCountdown, stopCountdown and CountdownTask all take, so a run that lands
     * after a stop sees null and quits.
     */
    private Timer countdownTimer;
    /**
     * Seconds left. It is reset to 60 both when a run reaches 0 and on stop, so the next countdown
     * starts from 60 again.
     */
    private long countdown = 60;
    private TextView codeButton;
    private EditText phoneEdit, pwdEdit;
    private Button loginButton;
    /**
     * phone starts as the saved number and is re-read from the field on each code request and each
     * login. code holds the trimmed text that checkInput requires to be six characters.
     */
    private String phone = "", code = "";
    /**
     * Filled from InstallationId just before register is called, and sent with it.
     */
    private String deviceId = "";
    private LinearLayout causeLayout;
    private CheckBox causeCheck;
    private TextView causeText;

    /**
     * Created in initData, before any countdown can start. postCountdown needs it, including the
     * reset done in onStop.
     */
    private CodeHandler codeHandler;

    /**
     * Runs on the Timer thread, so it only posts the count to codeHandler and never touches views.
     * The first run fires at once, so the button shows 已发送(59) right away and reaches 0 on the
     * 60th run, about 59 seconds later. A run left over from a stopped countdown does nothing.
     */
    private class CountdownTask extends TimerTask {

        @Override
        public void run() {
            synchronized (LoginActivity.this) {
                if (countdownTimer == null) {
                    return;
                }
                --countdown;
                postCountdown(countdown);
                if (countdown == 0) {
                    countdown = 60;
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
            }
        }
    }

    /**
     * Sends message 1 with the seconds as a boxed Long, which handleMessage casts back with
     * (long), so the value must stay a long. Passing 0 restores the code button and the phone
     * field; the stop paths use this to reset the UI.
     */
    private void postCountdown(long seconds) {
        Message msg = codeHandler.obtainMessage();
        msg.what = 1;
        msg.obj = seconds;
        codeHandler.sendMessage(msg);
    }

    /**
     * Starts with a delay of 0 and a period of 1000 ms. The code button is disabled before this
     * call and re-enabled only when 0 is posted, so the user cannot start a second countdown while
     * one runs.
     */
    private synchronized void startCountdown() {
        countdownTimer = new Timer();
        countdownTimer.schedule(new CountdownTask(), 0, 1000);
    }

    /**
     * Cancels any running timer and resets the count to 60 under the same lock as CountdownTask.
     * It leaves the views as they are, so callers follow it with postCountdown(0).
     */
    private synchronized void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdown = 60;
    }

    /**
     * Applies countdown values on the main thread, where views may change. It reaches the activity
     * only through a WeakReference, so a message that arrives after the activity is collected is
     * dropped.
     */
    private static class CodeHandler extends Handler {

        private static WeakReference<LoginActivity> activityRef;

        public CodeHandler(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LoginActivity activity = activityRef.get();
                    if (activity != null) {
                        long seconds = (long) msg.obj;
                        // 0 ends the countdown: the button gets its idle label back, and the
                        // button and the phone field become usable again. Any other value, e.g.
                        // 42, shows 已发送(42).
                        if (seconds == 0) {
                            activity.codeButton.setText("获取验证码");
                            activity.codeButton.setEnabled(true);
                            activity.phoneEdit.setEnabled(true);
                        } else {
                            activity.codeButton.setText("已发送(" + seconds + ")");
                        }
                    }
                    break;
            }
        }
    }


    /**
     * phone is loaded here so that initViews can prefill the field, which is why onCreate calls
     * initData before initViews.
     */
    private void initData() {
        codeHandler = new CodeHandler(this);
        phone = PhonePrefs.getPhone();
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.etName);
        pwdEdit = (EditText) findViewById(R.id.etPwd);
        if (DateUtils.isNotEmpty(phone)) {
            phoneEdit.setText(phone);
        }
        loginButton = (Button) findViewById(R.id.btnLogin);
        causeLayout = (LinearLayout) findViewById(R.id.layCause);
        causeCheck = (CheckBox) findViewById(R.id.cbCause);
        causeText = (TextView) findViewById(R.id.tvCause);
        codeButton = (TextView) findViewById(R.id.btnCode);

        // Login stays disabled until a successful 101 response, so a code must have been requested
        // before a login can be sent.
        loginButton.setEnabled(false);
        //添加事件监听器
        loginButton.setOnClickListener(this);
        causeLayout.setOnClickListener(this);
        causeText.setOnClickListener(this);
        codeButton.setOnClickListener(this);
    }

    /**
     * Reads both fields into phone and code and toasts the first rule that fails: an empty phone,
     * then a code that is empty or not exactly 6 characters after trimming (12345 fails). The
     * phone is checked only for emptiness, not for its format.
     */
    private boolean checkInput() {
        boolean isInputValid = false;
        //获取输入的账号字符串
        phone = phoneEdit.getText().toString().trim();
        //获取输入的验证码字符串
        code = pwdEdit.getText().toString().trim();
        //检查是否输入为空
        if (DateUtils.isEmpty(phone)) {
            DialogUtils.showToast(LoginActivity.this, "手机号不能为空");
        } else if (DateUtils.isEmpty(code) || code.length() != 6) {
            DialogUtils.showToast(LoginActivity.this, "验证码无效");
        } else {
            isInputValid = true;
        }
        return isInputValid;
    }

    //checkClause
    private boolean checkClause() {
        // Gives true only when the privacy box is ticked; otherwise it toasts and no login is
        // sent.
        boolean isAgree = false;
        if (!causeCheck.isChecked()) {
            DialogUtils.showToast(LoginActivity.this, "请同意下方的隐私条款");
        } else {
            isAgree = true;
        }
        return isAgree;
    }

    //点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCode:
                // Read from the field again, because the user may have edited the prefilled
                // number.
                phone = phoneEdit.getText().toString().trim();
                if (DateUtils.isEmpty(phone)) {
                    DialogUtils.showToast(LoginActivity.this, "手机号不能为空");
                    return;
                }
                try {
                    // The button and the field are locked and the countdown started before the
                    // request is sent, so a second tap cannot send another request. The 101 error
                    // paths in onHttpResponseListener unlock them.
                    codeButton.setEnabled(false);
                    phoneEdit.setEnabled(false);
                    startCountdown();
                    apiService.sendCode(viewId, phone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnLogin:
                // checkInput runs first, so the clause toast appears only when both fields pass.
                if (checkInput()) {
                    if (checkClause()) {
                        try {
                            DialogUtils.showProgress(LoginActivity.this, "用户登录中...");
                            deviceId = InstallationId.getInstallationId(LoginActivity.this);
                            apiService.register(viewId, phone, deviceId, code);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.layCause:
                // A tap anywhere on the clause row flips the checkbox, so the whole row toggles
                // it.
                boolean isChecked = causeCheck.isChecked();
                causeCheck.setChecked(!isChecked);
                break;
            case R.id.tvCause:
                Bundle bundle = new Bundle();
                // The web_url and title keys are the extras of the web screen.
                bundle.putString("web_url", "http://www.clause-host.example/yuebike.txt");
                bundle.putString("title", getString(R.string.clause_title));
                AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_WEB, bundle);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ui_login);
        initData();
        initViews();
        //请求运行时权限
        PermissionManager.getInstance().requestPermissions(LoginActivity.this, null);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestCode is not passed on; PermissionManager gets only the permission names and the
        // grant results.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    /**
     * Receives every bus event. RData answers carrying another screen's viewId are dropped, while
     * objects that are not RData skip that check and go straight to the type checks below. The
     * first matching branch returns.
     */
    @Subscribe
    public void onHttpResponseListener(EventRelayHost.Box box) {
        Object object = box.value;
        if (object instanceof RData) {
            RData rdata = (RData) object;
            //校验分发路由
            if (rdata.getViewId() != viewId) {
                return;
            }
        }
        //请求结果
        if (object instanceof RetData) {
            // Any RetData closes the current progress dialog, whether it succeeded or not.
            DialogUtils.dismissProgress();
            RetData retData = (RetData) object;
            if (retData.getResult() == 0) {
                //成功响应
                if (retData.getReqCode() == 102) {
                    //登录成功
                    String account = phoneEdit.getText().toString().trim();
                    // Both branches below do the same lookup with the same outcome. A known
                    // account restores its saved ride state into MyApplication, and an unknown one
                    // gets a fresh UserModel row.
                    UserDao dao;
                    UserModel model;
                    // A new User replaces any earlier one, with the trimmed phone number as its
                    // account id. The id-check and balance answers fill in the rest.
                    MyApplication.user = new User();
                    MyApplication.user.setAccountid(account);
                    if (account.equalsIgnoreCase(PhonePrefs.getPhone())) {
                        dao = UserDaoImpl.getInstance(LoginActivity.this);
                        model = dao.findByAccountId(account);
                        if (model != null) {
                            MyApplication.bType = model.bType;
                            MyApplication.oType = model.oType;
                            MyApplication.lastTradeTime = model.lastTradeTime;
                            MyApplication.bikeCode = model.bikeCode;
                            MyApplication.lockNo = model.lockNo;
                            // beginTime is stored as a string, and an empty one is read as 0 so
                            // that Long.valueOf is not given an empty string.
                            MyApplication.beginTime = Long.valueOf(DateUtils.isEmpty(model.beginTime) ? "0" : model.beginTime);
                        } else {
                            dao.insert(new UserModel(account));
                        }
                    } else {
                        dao = UserDaoImpl.getInstance(LoginActivity.this);
                        model = dao.findByAccountId(account);
                        if (model == null) {
                            dao.insert(new UserModel(account));
                        } else {
                            MyApplication.bType = model.bType;
                            MyApplication.oType = model.oType;
                            MyApplication.lastTradeTime = model.lastTradeTime;
                            MyApplication.bikeCode = model.bikeCode;
                            MyApplication.lockNo = model.lockNo;
                            MyApplication.beginTime = Long.valueOf(DateUtils.isEmpty(model.beginTime) ? "0" : model.beginTime);
                        }
                    }
                    // The saved phone is updated only after the lookup above, so that comparison
                    // sees the account of the previous login. The verification code is not kept:
                    // the stored password is cleared, as at logout.
                    PhonePrefs.setPhone(account);
                    PhonePrefs.setPassword("");
                    try {
                        DialogUtils.showProgress(LoginActivity.this, "获取用户状态中...");
                        // The progress dialog stays up through the next two requests. The
                        // queryIdCheck answer sends getBalance, and only the balance answer
                        // dismisses the dialog.
                        apiService.queryIdCheck(viewId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (retData.getReqCode() == 101) {
                    //获取验证码
                    pwdEdit.requestFocus();
                    // A successful code request moves focus to the code field and enables login;
                    // the countdown keeps running.
                    loginButton.setEnabled(true);
                }
            } else {
                // messageProvider turns the result code into text, and the request code then
                // decides what else happens.
                DialogUtils.showToast(LoginActivity.this, messageProvider.getErrorMessage(retData.getResult()));
                if (retData.getReqCode() == 101) {
                    // A failed code request stops the countdown at once and posts 0, so the user
                    // can fix the number and ask again without waiting.
                    stopCountdown();
                    postCountdown(0);
                } else if (retData.getReqCode() == 306) {
                    // 306 and 308 both leave this screen. 308 opens the deposit screen, as in the
                    // zero-deposit case.
                    AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_CERTIFY, null);
                    finish();
                } else if (retData.getReqCode() == 308) {
                    //用户未缴纳押金
                    AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_FOREGIFT, null);
                    finish();
                }
            }
            return;
        }
        //身份认证信息
        if (object instanceof RHasIDCheck) {
            RHasIDCheck idCheck = (RHasIDCheck) object;
            // MyApplication.user was set in the 102 branch before this request was sent.
            MyApplication.user.setIdBean(idCheck.getInfo());
            try {
                DialogUtils.showProgress(LoginActivity.this, "获取用户信息中...");
                apiService.getBalance(viewId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        //余额信息
        if (object instanceof RGetBalance) {
            DialogUtils.dismissProgress();
            RGetBalance rBalance = (RGetBalance) object;
            AccountBalance accountBalance = rBalance.getInfo();
            // All four balance fields are copied before navigation, so the next screen can read
            // them from MyApplication.user.
            MyApplication.user.setBalance(accountBalance.getBalance());
            MyApplication.user.setForegift(accountBalance.getForegift());
            MyApplication.user.setVoucher(accountBalance.getVoucher());
            MyApplication.user.setPackageInfo(accountBalance.getPackageinfo());
            // An empty or zero deposit leaves for the deposit screen. Otherwise home opens
            // and this screen stays in place.
            if (DateUtils.isEmpty(accountBalance.getForegift()) || DateUtils.isZero(accountBalance.getForegift())) {
                //用户未缴纳押金
                AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_FOREGIFT, null);
                finish();
            } else {
                //已缴纳押金
                AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_HOME, null);
            }
            return;
        }
        if (object instanceof ErrorData) {
            // Request failures close any progress dialog and show the message they carry. For the
            // code request the countdown is reset, as in the RetData error branch.
            DialogUtils.dismissProgress();
            ErrorData errorData = (ErrorData) object;
            DialogUtils.showToast(LoginActivity.this, errorData.getInfo());
            if (errorData.getReqCode() == 101) {
                stopCountdown();
                postCountdown(0);
            }
        }
    }

    @Override
    protected void onStop() {
        // Leaving the screen, even for the clause page, cancels the countdown and re-enables the
        // code button, so on return the user can ask for a new code at once.
        super.onStop();
        DialogUtils.dismissProgress();
        stopCountdown();
        postCountdown(0);
    }
}
