/*
 * Runs the deposit top-up screen: the user enters or is given an amount, picks Alipay or WeChat
 * Pay, and the server request's answer starts the chosen payment SDK. Server replies arrive on the
 * Otto bus in onHttpResponseListener and are kept only when their viewId matches this screen.
 * Alipay results come back from a worker thread as handler message 1, and WeChat results arrive as
 * a "com.dallevan.weixin" broadcast turned into message 2. A success or pending result shows a
 * dialog whose listener updates the user's deposit and moves on via goNext. An ID-binding dialog
 * and an ID check query run beside the payment flow.
 */
package com.dallevan.dc.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.alipay.sdk.app.PayTask;
import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.base.util.ObjectUtil;
import com.dallevan.dc.beans.IDBean;
import com.dallevan.dc.beans.PayResult;
import com.dallevan.dc.bus.EventRelayHost;
import com.dallevan.dc.callback.DialogListener;
import com.dallevan.dc.dialogs.BindDialog;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.DateUtils;
import com.dallevan.dc.util.DialogUtils;
import com.dallevan.dc.util.StatusBarUtils;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RAlipay;
import com.dallevan.dc.http.rdata.RData;
import com.dallevan.dc.http.rdata.RHasIDCheck;
import com.dallevan.dc.http.rdata.RWXpay;
import com.dallevan.dc.http.rdata.RetData;
import com.dallevan.dc.widget.ReceiverRegistry;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 交保证金
 */

public class ForegiftActivity extends ExActivity {
    private static final String TAG = ForegiftActivity.class.getSimpleName();

    private Toolbar toolbar;
    private TextView toolbarTitle;

    private EditText moneyInput;
    private TextView bindIdView;
    private TextView hintView;
    private AppCompatCheckBox alipayCheck;
    private AppCompatCheckBox weixinCheck;
    /**
     * Points at whichever pay box is checked, so a switch can uncheck the old one first and keep
     * exactly one checked; it starts as alipayCheck in onCreate.
     */
    private AppCompatCheckBox selectedCheck;
    private Button foregiftButton;

    private IWXAPI wxApi;
    private RHasIDCheck idCheckResult;

    /**
     * From the "type" extra, default 0. With 0, skipping opens the home screen and success opens
     * the completion screen; any other value just finishes this screen.
     */
    private int type = 0;
    /**
     * Filled by checkMoney from the input just before a recharge request and sent as the amount.
     */
    private String money = "";
    /**
     * From the "forgift" extra. When non-empty it locks the amount field and is written to the
     * user after a successful payment.
     */
    private String foregiftAmount = "";

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layAlipay:
                case R.id.checkZhifubao:
                    // A tap on a checkbox toggles it before this runs, so unchecking and then
                    // rechecking the target ends with it checked even when the user taps the box
                    // that was already checked.
                    selectedCheck.setChecked(false);
                    selectedCheck = alipayCheck;
                    selectedCheck.setChecked(true);
                    break;

                case R.id.layTencentPay:
                case R.id.checkWeixin:
                    selectedCheck.setChecked(false);
                    selectedCheck = weixinCheck;
                    selectedCheck.setChecked(true);
                    break;

                case R.id.btnForegift:
                    if (!checkMoney()) {
                        break;
                    }
                    // The method is chosen from the checked state, not from selectedCheck. The
                    // server reply comes back as RAlipay or RWXpay in onHttpResponseListener, and
                    // that reply starts the SDK.
                    if (alipayCheck.isChecked()) {
                        DialogUtils.showProgress(ForegiftActivity.this, "充值中...");
                        try {
                            apiService.rechargeAlipay(viewId, money, "-1");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (weixinCheck.isChecked()) {
                        try {
                            apiService.rechargeWxpay(viewId, money, "-1");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case R.id.tvBindIC:
                    // Empty strings are used when the ID check query has not answered yet or
                    // returned no info, so the dialog opens blank instead of pre-filled.
                    String realName = "";
                    String idNum = "";
                    if (idCheckResult != null && idCheckResult.getInfo() != null) {
                        IDBean idBean = idCheckResult.getInfo();
                        realName = idBean.getRealname();
                        idNum = idBean.getIdnum();
                    }
                    BindDialog dialog = BindDialog.newInstance(realName, idNum);
                    dialog.setListener(bindCallback);
                    dialog.show(getSupportFragmentManager(), "bind");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Gets the name and ID number confirmed in BindDialog and submits them. The reply is handled
     * in onHttpResponseListener, which also dismisses the progress dialog shown here.
     */
    private BindDialog.OnBindListener bindCallback = new BindDialog.OnBindListener() {

        @Override
        public void onBindConfirmed(String realName, String idNum) {
            try {
                DialogUtils.showProgressIfAlive(ForegiftActivity.this, R.string.ic_bind_progress);
                apiService.submitIdCheck(viewId, realName, "1", idNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Copies the server-signed order fields one to one into a PayReq and hands it to the WeChat
     * API. The outcome is handled only when a broadcast reaches payResultReceiver.
     */
    private void startWxPay(RWXpay.InfoBean info) {
        PayReq request = new PayReq();
        request.appId = info.getAppid();
        request.partnerId = info.getPartnerid();
        request.prepayId = info.getPrepayid();
        request.packageValue = info.getPackageX();
        request.nonceStr = info.getNoncestr();
        request.timeStamp = info.getTimestamp();
        request.sign = info.getSign();
        wxApi.sendReq(request);
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The result string
     * is posted to handler as message 1 so the dialogs are shown on the main thread.
     */
    private void startAlipay(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ForegiftActivity.this);
                String result = alipay.pay(payInfo);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Used only for the success and "confirming" dialogs. The user's stored deposit is updated
     * only with the preset amount from the intent, so a typed amount is never written here.
     */
    DialogListener dialogListener = new DialogListener() {

        @Override
        public void onDialog(Dialog dialog) {
            if (DateUtils.isNotEmpty(foregiftAmount) && ObjectUtil.isNotNull(MyApplication.user))
                MyApplication.user.setForegift(foregiftAmount);
            dialog.cancel();
            setResult(RESULT_OK);
            goNext();
        }
    };

    /**
     * Stores the raw input text in money and rejects only an empty value, with a toast.
     */
    private boolean checkMoney() {
        money = moneyInput.getText().toString();
        if (DateUtils.isEmpty(money)) {
            DialogUtils.showToast(this, "输入金额不能为空");
            return false;
        }
        return true;
    }

    /**
     * Reports RESULT_CANCELED. With type 0 it opens the home screen before finishing.
     */
    private void skipForegift() {
        setResult(RESULT_CANCELED);
        if (type == 0) {
            AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_HOME, null);
        }
        finish();
    }

    /**
     * With type 0 it starts the completion screen and leaves this one open; with any other type it
     * only finishes.
     */
    private void goNext() {
        if (type == 0) {
            AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_COMPLETE, null);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.restoreStatusBar(this, statusBarHeight);
        setContentView(R.layout.ac_ui_foregift);

        // The deposit extra key is spelled "forgift"; a caller using another key leaves
        // foregiftAmount null, and the field stays editable.
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", 0);
            foregiftAmount = getIntent().getStringExtra("forgift");
        }

        // Must run before any payment can start, because startAlipay and payResultReceiver both
        // post to handler.
        setupPayHandler();
        wxApi = MyApplication.getInstance().getWxApi();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        initActionBar();

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("押金充值");

        moneyInput = (EditText) findViewById(R.id.etMoney);
        bindIdView = (TextView) findViewById(R.id.tvBindIC);
        hintView = (TextView) findViewById(R.id.tvForegiftHint);
        alipayCheck = (AppCompatCheckBox) findViewById(R.id.checkZhifubao);
        weixinCheck = (AppCompatCheckBox) findViewById(R.id.checkWeixin);
        foregiftButton = (Button) findViewById(R.id.btnForegift);

        if (DateUtils.isNotEmpty(foregiftAmount)) {
            // TYPE_NULL stops the keyboard from editing, so the preset amount is what checkMoney
            // reads.
            moneyInput.setInputType(InputType.TYPE_NULL);
            moneyInput.setText(foregiftAmount);
            String hint = getString(R.string.foregift_money_hint, foregiftAmount);
            hintView.setText(hint);
        }

        selectedCheck = alipayCheck;
        selectedCheck.setChecked(true);

        alipayCheck.setOnClickListener(clickListener);
        weixinCheck.setOnClickListener(clickListener);
        findViewById(R.id.layAlipay).setOnClickListener(clickListener);
        findViewById(R.id.layTencentPay).setOnClickListener(clickListener);
        bindIdView.setOnClickListener(clickListener);
        foregiftButton.setOnClickListener(clickListener);
    }

    /**
     * Asks whether the user has passed the ID check. The RHasIDCheck reply is kept in
     * idCheckResult and later pre-fills BindDialog.
     */
    @Override
    protected void loadData() {
        try {
            apiService.queryIdCheck(viewId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_foregift, menu);
        return true;
    }

    /**
     * Home leaves with RESULT_CANCELED without navigating. The skip menu item also opens home when
     * type is 0.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.menu_foregift:
                skipForegift();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in setupPayHandler.
        ReceiverRegistry.unregister(this, payResultReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // A broadcast without a "code" extra reads as 0, which the handler shows as a success.
            int code = intent.getIntExtra("code", 0);
            String msg = intent.getStringExtra("msg");
            Message message = handler.obtainMessage();
            message.what = 2;
            message.arg1 = code;
            message.obj = msg;
            handler.sendMessage(message);
        }
    };

    private void setupPayHandler() {
        // Assigns the handler field used by the Alipay thread and the WeChat receiver. It is
        // created here in onCreate, on the main thread, so messages are handled there.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {

                        // PayResult parses the Alipay result string. Both "9000" and "8000" attach
                        // dialogListener, so a pending result also completes the flow. Any other
                        // status shows a failure dialog with no listener, and the user stays on
                        // this screen.
                        case 1:
                            PayResult payResult = new PayResult((String) msg.obj);
                            String resultInfo = payResult.getResultStatus();
                            // 判断resultStatus 为9000则代表支付成功
                            if (TextUtils.equals(resultInfo, "9000")) {
                                AppNavigator.INSTANCE.showConfirmDialog(ForegiftActivity.this,
                                        "支付成功", null, dialogListener, R.string.confirm);
                            } else {
                                // “8000”代表支付结果确认中
                                if (TextUtils.equals(resultInfo, "8000")) {
                                    AppNavigator.INSTANCE.showConfirmDialog(ForegiftActivity.this,
                                            "支付结果确认中", null, dialogListener, R.string.confirm);

                                } else {
                                    // 其他值就判断为支付失败
                                    AppNavigator.INSTANCE.showConfirmDialog(ForegiftActivity.this,
                                            "支付失败", null, null, R.string.confirm);
                                }
                            }
                            break;

                        case 2:
                            // Only 0, -1 and -2 are handled; for any other code nothing is shown.
                            // Only -1 shows the broadcast's message as the reason.
                            int code = msg.arg1;
                            if (code == 0) { // 支付成功
                                AppNavigator.INSTANCE.showConfirmDialog(ForegiftActivity.this,
                                        "支付成功", null, dialogListener, R.string.confirm);
                            } else if (code == -1) { // 支付错误
                                String reason = (String) msg.obj;
                                AppNavigator.INSTANCE.showConfirmDialog(ForegiftActivity.this,
                                        "支付失败", reason, null, R.string.confirm);
                            } else if (code == -2) { // 支付取消
                                AppNavigator.INSTANCE.showConfirmDialog(ForegiftActivity.this,
                                        "支付取消", null, null, R.string.confirm);
                            }
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    // A malformed result string or a failing dialog is only logged, so the user
                    // sees no dialog.
                    e.printStackTrace();
                    Log.e("error.alipay", e.toString());
                }
                super.handleMessage(msg);
            }
        };

        ReceiverRegistry.register(this, payResultReceiver, "com.dallevan.weixin");
    }

    @Subscribe
    public void onHttpResponseListener(EventRelayHost.Box box) {
        // Dismisses the progress dialog for every bus event, even one later dropped for another
        // screen's viewId.
        DialogUtils.dismissProgress();
        Object response = box.value;
        if (response instanceof RData) {
            // Only RData replies carry a viewId. Other types pass through unfiltered.
            if (((RData) response).getViewId() != viewId) {
                return;
            }
        }

        if (response instanceof RetData) {
            RetData retData = (RetData) response;
            if (retData.getResult() == 0) {
                // A successful RetData finishes the flow only for request code 301; other
                // successful codes are ignored.
                if (retData.getReqCode() == 301) {
                    setResult(RESULT_OK);
                    goNext();
                }
            } else {
                String errorMsg = messageProvider.getErrorMessage(retData.getResult());
                // A failed request with code 307 skips the deposit step instead of showing the
                // error toast.
                if (retData.getReqCode() == 307) {
                    skipForegift();
                } else {
                    DialogUtils.showToast(this, errorMsg);
                }
            }
        } else if (response instanceof RHasIDCheck) {
            idCheckResult = (RHasIDCheck) response;

        } else if (response instanceof RAlipay) {
            RAlipay.InfoBean info = ((RAlipay) response).getInfo();
            // A missing info object or empty payinfo string means there is no order to pay, so a
            // server error toast is shown instead.
            if (ObjectUtil.isNotNull(info) && !DateUtils.isEmpty(info.getPayinfo())) {
                startAlipay(info.getPayinfo());
            } else {
                DialogUtils.showToastRes(this, R.string.common_server_error_empty);
            }

        } else if (response instanceof RWXpay) {
            RWXpay.InfoBean info = ((RWXpay) response).getInfo();
            if (ObjectUtil.isNotNull(info)) {
                startWxPay(info);
            } else {
                DialogUtils.showToastRes(this, R.string.common_server_error_empty);
            }

        } else if (response instanceof ErrorData) {
            ErrorData errorData = (ErrorData) response;
            // Code 307 skips the deposit step here too, matching the failed RetData case above.
            if (errorData.getReqCode() == 307) {
                skipForegift();
            } else {
                DialogUtils.showToast(this, errorData.getInfo());
            }
        }
    }
}
