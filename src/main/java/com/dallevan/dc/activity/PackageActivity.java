/*
 * Shows discount packages, lets the user choose one and pays for it through Alipay. loadData
 * requests the package list. The answer arrives on the Otto bus, fills the packages list given to
 * the grid adapter and selects the first entry. Recharge sends the chosen package's cost and id to
 * rechargeAlipay, and the order string that comes back goes to the Alipay PayTask on a worker
 * thread, whose result reaches the UI through handler. Success or a pending result shows a dialog
 * whose confirm closes the screen with RESULT_OK, while the WeChat box only changes which box is
 * ticked.
 */
package com.dallevan.dc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.alipay.sdk.app.PayTask;
import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.adapter.PackageListAdapter;
import com.dallevan.dc.base.util.ObjectUtil;
import com.dallevan.dc.beans.PackageBean;
import com.dallevan.dc.beans.PayResult;
import com.dallevan.dc.bus.EventRelayHost;
import com.dallevan.dc.callback.DialogListener;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RAlipay;
import com.dallevan.dc.http.rdata.RData;
import com.dallevan.dc.http.rdata.RPackage;
import com.dallevan.dc.http.rdata.RetData;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.DateUtils;
import com.dallevan.dc.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠套餐界面
 */
public class PackageActivity extends ExActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = PackageActivity.class.getSimpleName();

    private Toolbar toolbar;
    private TextView titleText;
    private GridView gridView;
    private AppCompatCheckBox alipayCheck, wechatCheck, selectedCheck;
    private RelativeLayout currentLayout;
    private TextView currentText;
    private TextView rechargeButton;

    /**
     * -1 means nothing has been chosen; once a package list arrives it becomes 0.
     */
    private int selectedIndex = -1;
    private List<PackageBean> packages;
    private PackageListAdapter packageAdapter;
    /**
     * Set from the selected package at recharge time. If it stays empty, no package was chosen and
     * the recharge request is not sent.
     */
    private String cost = "";

    /**
     * Used for result -38: once that tip dialog is dismissed, the screen closes with RESULT_OK.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    //支付成功确认对话框
    DialogListener confirmListener = new DialogListener() {

        @Override
        public void onDialog(Dialog dialog) {
            // Closes the dialog itself, then ends the screen with RESULT_OK, the same result that
            // dismissListener sets.
            dialog.cancel();
            //结束返回
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    //支付宝版本支付
    private void payByAlipay(final String payInfo) {
        // PayTask.pay waits for the Alipay result, so it runs on a new thread. The result string
        // goes back to handler as message 1.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PackageActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                // handler is assigned in setupPayHandler, which onCreate calls.
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    private void initViews() {
        titleText.setText(R.string.rentcar);
        gridView = (GridView) findViewById(R.id.gridview);
        alipayCheck = (AppCompatCheckBox) findViewById(R.id.checkZhifubao);
        wechatCheck = (AppCompatCheckBox) findViewById(R.id.checkWeixin);
        currentLayout = (RelativeLayout) findViewById(R.id.layCurrent);
        currentText = (TextView) findViewById(R.id.tvCurrent);
        rechargeButton = (TextView) findViewById(R.id.btnRecharge);

        titleText.setText("优惠套餐");
        // selectedCheck always points at the one ticked payment box. Each click unticks it before
        // switching, so only one box stays checked.
        selectedCheck = alipayCheck;
        //初始选中支付宝
        selectedCheck.setChecked(true);

        // Reads MyApplication.user, so a user must already be loaded when this screen opens.
        showCurrentPackage();
        
        packages = new ArrayList<>();
        packageAdapter = new PackageListAdapter(this, packages);
        gridView.setAdapter(packageAdapter);
        gridView.setOnItemClickListener(this);
        alipayCheck.setOnClickListener(this);
        wechatCheck.setOnClickListener(this);
        findViewById(R.id.layAlipay).setOnClickListener(this);
        findViewById(R.id.layTencentPay).setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
    }

    /**
     * The adapter gets the position too, so it can mark the chosen cell. Recharge later reads the
     * bean back at this index.
     */
    private void selectPackage(int position) {
        selectedIndex = position;
        packageAdapter.setSelectedPosition(selectedIndex);
    }

    private void showCurrentPackage() {
        // Both the package info and its content are checked; with no info or empty content the row
        // keeps its layout visibility.
        if (ObjectUtil.isNotNull(MyApplication.user.getPackageInfo())) {
            if (DateUtils.isNotEmpty(MyApplication.user.getPackageInfo().getContent())) {
                currentLayout.setVisibility(View.VISIBLE);
                currentText.setText(getString(R.string.package_current, MyApplication.user.getPackageInfo().getContent()));
            }
        }
    }

    private void setupPayHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1:
                            // getResult is called before getResultStatus. Only 9000 counts as paid
                            // and 8000 as still being confirmed, and both close the screen once
                            // their dialog is confirmed. Any other status shows a failure dialog
                            // with no listener, so the screen stays open for another try.
                            PayResult payResult = new PayResult((String) msg.obj);
                            payResult.getResult();
                            String resultStatus = payResult.getResultStatus();

                            // resultStatus 为“9000”代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {
                                AppNavigator.INSTANCE.showConfirmDialog(PackageActivity.this, "支付成功",
                                        null, confirmListener, R.string.confirm);
                            } else {
                                if (TextUtils.equals(resultStatus, "8000")) {
                                    AppNavigator.INSTANCE.showConfirmDialog(PackageActivity.this, "支付结果确认中",
                                            null, confirmListener, R.string.confirm);
                                } else {
                                    // 其他值为支付失败
                                    AppNavigator.INSTANCE.showConfirmDialog(PackageActivity.this, "支付失败",
                                            null, null, R.string.confirm);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error.alipay", e.toString());
                }
            }
        };
    }

    @Override
    protected void loadData() {
        try {
            // The answer arrives as RPackage in onHttpResponseListener.
            apiService.getPackages(viewId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layAlipay:
            case R.id.checkZhifubao:
                selectedCheck.setChecked(false);
                selectedCheck = alipayCheck;
                selectedCheck.setChecked(true);
                break;

            case R.id.layTencentPay:
            case R.id.checkWeixin:
                selectedCheck.setChecked(false);
                selectedCheck = wechatCheck;
                selectedCheck.setChecked(true);
                break;

            case R.id.btnRecharge:
                // With no selection the id stays "0" and cost keeps whatever it held before, so
                // only an empty cost stops the request.
                String packageId = "0";
                if (selectedIndex >= 0) {
                    PackageBean bean = packageAdapter.getItem(selectedIndex);
                    packageId = bean.getPackageid();
                    cost = bean.getCost();
                }
                if (DateUtils.isEmpty(cost)) {
                    DialogUtils.showAutoTipDialogDefault(PackageActivity.this, "请选择套餐");
                    return;
                }
                //充值
                DialogUtils.showProgressIfAlive(this, R.string.loading);
                try {
                    // Only the Alipay recharge is sent, whichever payment box is ticked.
                    apiService.rechargeAlipay(viewId, cost, packageId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectPackage(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ui_package);
        // The toolbar may be missing from the layout. titleText is looked up here because
        // initViews sets its text.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        initActionBar();
        initViews();
        
        setupPayHandler();
    }

    @Subscribe
    public void onHttpResponseListener(EventRelayHost.Box box) {
        // The dialog is dismissed before the viewId check, so an answer meant for another screen
        // also closes this screen's progress dialog.
        DialogUtils.dismissProgress();
        Object object = box.value;
        if (object instanceof RData) {
            RData rdata = (RData) object;
            //校验分发路由
            if (rdata.getViewId() != viewId) {
                return;
            }
        }
        //响应提示
        if (object instanceof RetData) {
            RetData retData = (RetData) object;
            // A zero result shows nothing. -38 shows a tip dialog that closes the screen when
            // dismissed, and other codes only show a toast.
            if (retData.getResult() != 0) {
                String message = messageProvider.getErrorMessage(retData.getResult());
                if (retData.getResult() == -38) {
                    DialogUtils.showAutoTipDialog(PackageActivity.this, message, dismissListener);
                } else {
                    DialogUtils.showToast(PackageActivity.this, message);
                }
            }
            return;
        }
        //套餐信息
        if (object instanceof RPackage) {
            RPackage rdata = (RPackage) object;
            RPackage.InfoBean infoBean = rdata.getInfo();
            if (ObjectUtil.isNotNull(infoBean)) {
                // A missing or empty list keeps the previous packages and selection.
                if (!ObjectUtil.isEmpty(infoBean.getPackageList())) {
                    packages.clear();
                    packages.addAll(infoBean.getPackageList());
                    // Selecting entry 0 right after the fill makes the first package the default,
                    // so recharge works without a tap on the grid.
                    selectPackage(0);
                }
            }
            return;
        }
        //支付宝订单
        if (object instanceof RAlipay) {
            RAlipay rdata = (RAlipay) object;
            RAlipay.InfoBean infoBean = rdata.getInfo();
            // Payment starts only with a non-empty order string; otherwise the empty-server-answer
            // message is shown.
            if (ObjectUtil.isNotNull(infoBean) && !DateUtils.isEmpty(infoBean.getPayinfo())) {
                payByAlipay(infoBean.getPayinfo());
            } else {
                DialogUtils.showToastRes(PackageActivity.this, R.string.common_server_error_empty);
            }
            return;
        }
        if (object instanceof ErrorData) {
            ErrorData rdata = (ErrorData) object;
            DialogUtils.showToast(PackageActivity.this, rdata.getInfo());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen without calling setResult, so the caller gets the
            // default cancelled result.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
