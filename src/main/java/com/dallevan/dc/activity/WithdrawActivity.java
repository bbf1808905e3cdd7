package com.dallevan.dc.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.beans.IDBean;
import com.dallevan.dc.bus.EventRelayHost;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RData;
import com.dallevan.dc.http.rdata.RetData;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.DateUtils;
import com.dallevan.dc.util.DialogUtils;

/**
 * 退押金: shows the paid deposit and, once confirmed, sends the Refund request. On success the
 * refund page opens with the amount, the cached deposit is cleared and RESULT_OK goes back to the
 * wallet.
 */
public class WithdrawActivity extends ExActivity {

    /**
     * Refund type of the deposit, the same value that marks a deposit payment (rechargeType).
     */
    private static final String REFUND_TYPE_FOREGIFT = "-1";

    private Toolbar toolbar;
    private TextView titleView;
    private TextView moneyView;

    private String money = "";

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnWithdraw:
                    DialogUtils.showAlertDialog(WithdrawActivity.this, getString(R.string.withdraw_confirm), refundListener);
                    break;
            }
        }
    };

    /**
     * The refund names the account holder by the real name of the ID check, or "" without one.
     */
    private DialogInterface.OnClickListener refundListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            IDBean idBean = MyApplication.user.getIdBean();
            String name = idBean != null && idBean.getRealname() != null ? idBean.getRealname() : "";
            try {
                DialogUtils.showProgressRes(WithdrawActivity.this, R.string.withdraw_progress);
                apiService.refund(viewId, REFUND_TYPE_FOREGIFT, name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ui_withdraw);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        initActionBar();
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.withdraw_title);
        moneyView = (TextView) findViewById(R.id.tvMoney);
        findViewById(R.id.btnWithdraw).setOnClickListener(clickListener);

        if (DateUtils.isNotEmpty(MyApplication.user.getForegift())) {
            money = MyApplication.user.getForegift();
            moneyView.setText(money);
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
            if (retData.getResult() == 0) {
                switch (retData.getReqCode()) {
                    case 311:
                        Bundle bundle = new Bundle();
                        bundle.putString("money", money);
                        AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_WITHDRAW_RETURN, bundle);
                        MyApplication.user.setForegift("");
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            } else {
                DialogUtils.showToast(this, messageProvider.getErrorMessage(retData.getResult()));
            }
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
