/*
 * Collects a name and an ID card number, submits them for an identity check, and then decides
 * where the user goes next. On the first resume it fetches the account balance when the deposit is
 * not yet known. It stores that balance on the shared user so goNext can test the deposit. A
 * successful check, a failed one and the menu's skip item all end in goNext. goNext opens the
 * deposit screen or the completion screen, or just finishes, depending on that deposit and on the
 * type extra. Each path first sets RESULT_OK or RESULT_CANCELED for the caller.
 */
package com.dallevan.dc.activity;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.beans.AccountBalance;
import com.dallevan.dc.bus.EventRelayHost;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RData;
import com.dallevan.dc.http.rdata.RGetBalance;
import com.dallevan.dc.http.rdata.RetData;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.DateUtils;
import com.dallevan.dc.util.DialogUtils;
import com.dallevan.dc.util.StatusBarUtils;

public class CertifyActivity extends ExActivity {

    private static final String TAG = CertifyActivity.class.getSimpleName();

    private Toolbar toolbar;
    private TextView titleView;
    private EditText nameEdit;
    private TextInputEditText cardEdit;
    private Button bindButton;
    /**
     * checkInput fills these from the two fields, and the submit call then reads them, so
     * checkInput must run first.
     */
    private String name, cardNo;
    /**
     * Read from the launching intent's "type" extra, 0 when absent. With a deposit present, 0 lets
     * goNext open the completion screen, and any other value finishes this screen instead.
     */
    private int type = 0;

    private View.OnClickListener bindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBind:
                    if (checkInput()) {
                        try {
                            DialogUtils.showProgress(CertifyActivity.this, "认证中...");
                            // A RetData with request code 301 moves on as bound, an ErrorData
                            // for it as a skip.
                            apiService.submitIdCheck(viewId, name, "1", cardNo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Returns true only when both fields are non-empty as DateUtils.isEmpty judges them; otherwise
     * it shows a toast and returns false. The fields are read on each call, so the submitted
     * values are the ones on screen at the tap.
     */
    private boolean checkInput() {
        boolean flag = false;
        name = nameEdit.getText().toString();
        cardNo = cardEdit.getText().toString();
        if (!DateUtils.isEmpty(name) && !DateUtils.isEmpty(cardNo)) {
            flag = true;
        } else {
            DialogUtils.showToast(this, "姓名或身份证号不能为空");
        }
        return flag;
    }

    private void goNext() {
        // An empty or zero deposit opens the deposit screen with type passed on, then finishes.
        // Otherwise type 0 opens the completion screen and this one stays open; other types finish.
        if (DateUtils.isEmpty(MyApplication.user.getForegift()) || (DateUtils.isZero(MyApplication.user.getForegift()))) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_FOREGIFT, bundle);
            finish();
        } else {
            if (type == 0) {
                AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_COMPLETE, null);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void loadData() {
        try {
            if (DateUtils.isEmpty(MyApplication.user.getForegift())) {
                DialogUtils.showProgress(this, "获取用户信息中...");
                apiService.getBalance(viewId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.restoreStatusBar(this,statusBarHeight);
        if(getIntent() != null){
            type = getIntent().getIntExtra("type", 0);
        }
        setContentView(R.layout.ac_ui_certify);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        initActionBar();
        titleView = (TextView) findViewById(R.id.toolbar_title);
        // The title goes on the toolbar's own TextView because initActionBar hides the action bar
        // title.
        titleView.setText(R.string.ic_bind);
        nameEdit = (EditText) findViewById(R.id.etName);
        cardEdit = (TextInputEditText) findViewById(R.id.etCard);

        bindButton = (Button) findViewById(R.id.btnBind);
        bindButton.setOnClickListener(bindClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_certify, menu);
        return true;
    }

    @Subscribe
    public void onHttpResponseListener(EventRelayHost.Box data) {
        // Progress is dismissed before the viewId check, so any bus event closes the dialog.
        DialogUtils.dismissProgress();
        Object o = data.value;
        if (o instanceof RData) {
            int viewId = ((RData) o).getViewId();
            if (viewId != this.viewId) {
                return;
            }
        }
        if (o instanceof RetData) {
            RetData resp = (RetData) o;
            // A success with a request code other than 301 does nothing here.
            if (resp.getResult() == 0) {
                if (resp.getReqCode() == 301) {
                    setResult(RESULT_OK);
                    goNext();
                }
            } else {
                DialogUtils.showToast(this, messageProvider.getErrorMessage(resp.getResult()));
            }
        } else if (o instanceof RGetBalance) {
            DialogUtils.dismissProgress();
            // The balance response copies each account field onto the shared user, so a later
            // goNext sees the deposit it brings.
            RGetBalance rGetBalance = (RGetBalance) o;
            AccountBalance accountBalance = rGetBalance.getInfo();
            MyApplication.user.setBalance(accountBalance.getBalance());
            MyApplication.user.setForegift(accountBalance.getForegift());
            MyApplication.user.setDiscount(accountBalance.getDiscount());
            MyApplication.user.setVoucher(accountBalance.getVoucher());
            MyApplication.user.setPackageInfo(accountBalance.getPackageinfo());
        } else if (o instanceof ErrorData) {
            ErrorData error = (ErrorData) o;
            DialogUtils.showToast(this, error.getInfo());
            // A 301 error is not a bind: the flow moves on as a skip does, deposit check included.
            if (error.getReqCode() == 301) {
                setResult(RESULT_CANCELED);
                goNext();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow cancels and finishes without goNext, so neither the deposit screen
                // nor the completion screen opens.
                setResult(RESULT_CANCELED);
                finish();
                break;
            // The skip item cancels but still goes through goNext, the same way a failed check
            // does.
            case R.id.menu_certify:
                setResult(RESULT_CANCELED);
                goNext();
                break;
            default:
                break;
        }
        // Both handled items still fall through to super rather than returning true early.
        return super.onOptionsItemSelected(item);
    }
}
