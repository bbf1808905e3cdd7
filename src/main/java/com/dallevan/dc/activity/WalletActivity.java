package com.dallevan.dc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.beans.AccountBalance;
import com.dallevan.dc.beans.User;
import com.dallevan.dc.bus.EventRelayHost;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RData;
import com.dallevan.dc.http.rdata.RGetBalance;
import com.dallevan.dc.http.rdata.RetData;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.DateUtils;
import com.dallevan.dc.util.DialogUtils;

/**
 * 我的钱包: balance, deposit and voucher from GetBalance, with entries to top-up, bills and the
 * deposit (pay it when none is paid, otherwise refund it). Top-up and the deposit screens are
 * started for a result, and their RESULT_OK fetches a fresh balance. The wallet itself always
 * returns RESULT_OK, so Profile refreshes.
 */
public class WalletActivity extends ExActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView titleView;

    private TextView balanceView;
    private TextView foregiftView;
    private TextView voucherView;

    private boolean isForegiftPaid() {
        String foregift = MyApplication.user.getForegift();
        return DateUtils.isNotEmpty(foregift) && !DateUtils.isZero(foregift);
    }

    /**
     * Shows the figures of MyApplication.user; unknown amounts show as 0.00.
     */
    private void showBalance() {
        User user = MyApplication.user;
        balanceView.setText(DateUtils.isEmpty(user.getBalance()) ? "0.00" : user.getBalance());
        voucherView.setText(getString(R.string.wallet_money, DateUtils.isEmpty(user.getVoucher()) ? "0.00" : user.getVoucher()));
        if (isForegiftPaid()) {
            foregiftView.setText(getString(R.string.wallet_foregift_paid, user.getForegift()));
        } else {
            foregiftView.setText(R.string.wallet_foregift_unpaid);
        }
    }

    private void queryBalance() {
        try {
            DialogUtils.showProgressIfAlive(this, R.string.wallet_query);
            apiService.getBalance(viewId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ui_wallet);
        setResult(RESULT_OK);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        initActionBar();
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.wallet_title);

        balanceView = (TextView) findViewById(R.id.tvBalance);
        foregiftView = (TextView) findViewById(R.id.tvForegift);
        voucherView = (TextView) findViewById(R.id.tvVoucher);
        findViewById(R.id.btnRecharge).setOnClickListener(this);
        findViewById(R.id.layBill).setOnClickListener(this);
        findViewById(R.id.layForegift).setOnClickListener(this);
        showBalance();
    }

    @Override
    protected void loadData() {
        queryBalance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRecharge:
                AppNavigator.INSTANCE.startActivityByIndexForResult(AppNavigator.ACTIVITY_IDX_RECHARGE, null, 1);
                break;
            case R.id.layBill:
                AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_BILL, null);
                break;
            case R.id.layForegift:
                if (isForegiftPaid()) {
                    AppNavigator.INSTANCE.startActivityByIndexForResult(AppNavigator.ACTIVITY_IDX_WITHDRAWAL, null, 2);
                } else {
                    // The amount to pay is not known here; Home passes it as "forgift" when a
                    // rent reply names it.
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    AppNavigator.INSTANCE.startActivityByIndexForResult(AppNavigator.ACTIVITY_IDX_FOREGIFT, bundle, 2);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            queryBalance();
        }
    }

    @Subscribe
    public void onHttpResponseListener(EventRelayHost.Box value) {
        Object object = value.value;
        if (object instanceof RData) {
            if (viewId != ((RData) object).getViewId()) return;
        }
        DialogUtils.dismissProgress();
        if (object instanceof RetData) {
            RetData retData = (RetData) object;
            if (retData.getResult() != 0) {
                DialogUtils.showToast(this, messageProvider.getErrorMessage(retData.getResult()));
            }
        } else if (object instanceof RGetBalance) {
            AccountBalance balance = ((RGetBalance) object).getInfo();
            MyApplication.user.setBalance(balance.getBalance());
            MyApplication.user.setForegift(balance.getForegift());
            MyApplication.user.setDiscount(balance.getDiscount());
            MyApplication.user.setVoucher(balance.getVoucher());
            MyApplication.user.setPackageInfo(balance.getPackageinfo());
            showBalance();
        } else if (object instanceof ErrorData) {
            DialogUtils.showToast(this, ((ErrorData) object).getInfo());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
