/*
 * Runs the profile screen. It shows the account id, whether an ID is bound, and a discount line,
 * and sends each row tap to another screen, a web page or a dialog. Everything displayed is read
 * from the shared MyApplication.user. Requests go out through apiService with this screen's
 * viewId: ID check query, ID submission, balance and logout. Their replies come back on the event
 * bus to onHttpResponseListener, which updates the user first and then calls showDiscount to
 * redraw from it. A submitted name and ID number wait in pending fields until the submit reply
 * arrives. An app bar offset listener swaps the back icon as the header fully collapses or
 * expands.
 */
package com.dallevan.dc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.base.util.ObjectUtil;
import com.dallevan.dc.beans.AccountBalance;
import com.dallevan.dc.beans.IDBean;
import com.dallevan.dc.bus.EventRelayHost;
import com.dallevan.dc.dialogs.BindDialog;
import com.dallevan.dc.util.AppConfig;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.AppState;
import com.dallevan.dc.util.DateUtils;
import com.dallevan.dc.util.DialogUtils;
import com.dallevan.dc.util.PhonePrefs;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RData;
import com.dallevan.dc.http.rdata.RGetBalance;
import com.dallevan.dc.http.rdata.RHasIDCheck;
import com.dallevan.dc.http.rdata.RetData;

public class ProfileActivity extends ExActivity implements View.OnClickListener {
    private static final String TAG = ProfileActivity.class.getSimpleName();

    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;

    private ImageView avatarView;
    private ImageView arrowView;
    private TextView accountText;
    private TextView discountText;
    private TextView icBindText;
    private TextView icStateText;

    private LinearLayout accountLayout;
    private RelativeLayout recordLayout;
    private RelativeLayout walletLayout;
    private RelativeLayout storeLayout;
    private RelativeLayout messageLayout;
    private RelativeLayout discountLayout;
    private RelativeLayout icLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout guideLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout exitLayout;

    /**
     * 1 when the user has no ID bean or an empty ID number, 0 otherwise; it is written and read
     * only inside showDiscount.
     */
    private int idStatus = 0;

    /**
     * Records which back icon is showing, so the offset listener swaps icons and rebuilds the menu
     * once per full collapse or expand instead of on every scroll step.
     */
    private boolean lightNavIcon = true;
    /**
     * Name and ID number from the latest bind dialog submission, held until the reply with request
     * code 301 arrives; they are empty strings before any submission.
     */
    private String pendingRealName = "";
    private String pendingIdNum = "";

    /**
     * The entered values are saved before the request is sent, so the success handler can show and
     * store them; the string "1" is sent as it stands.
     */
    private BindDialog.OnBindListener bindListener = new BindDialog.OnBindListener() {
        @Override
        public void onBindConfirmed(String realName, String idNum) {
            try {
                DialogUtils.showProgressIfAlive(ProfileActivity.this, R.string.ic_bind_progress);
                ProfileActivity.this.pendingRealName = realName;
                ProfileActivity.this.pendingIdNum = idNum;
                apiService.submitIdCheck(viewId, realName, "1", idNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_ui_profile);

        this.initViews();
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

    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy, so the app bar stops calling back into
        // this activity once it is destroyed.
        appBarLayout.removeOnOffsetChangedListener(offsetListener);
        super.onDestroy();
    }

    /**
     * Needs MyApplication.user to be set. An ID bean whose number is empty counts as unbound and
     * shows the no-check text. A bound user sees the user's discount string, or the default text
     * when that string is empty.
     */
    private void showDiscount() {

        if (ObjectUtil.isEmpty(MyApplication.user.getIdBean()) ||
                DateUtils.isEmpty(MyApplication.user.getIdBean().getIdnum())) {
            idStatus = 1;
        } else {
            idStatus = 0;
        }

        if (idStatus == 1) {
            discountText.setText(R.string.profile_no_check);
        } else {
            if (DateUtils.isNotEmpty(MyApplication.user.getDiscount())) {
                discountText.setText(MyApplication.user.getDiscount());
            } else {
                discountText.setText(R.string.profile_discount_default);
            }
        }

    }

    private void initViews() {
        appBarLayout = (AppBarLayout) this.findViewById(R.id.appbarLayout);
        collapsingToolbar = (CollapsingToolbarLayout) this.findViewById(R.id.collapsingToolbar);
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        this.initActionBar();

        avatarView = (ImageView) findViewById(R.id.ivAverator);
        arrowView = (ImageView) findViewById(R.id.ivArrow);
        accountText = (TextView) findViewById(R.id.tvAccount);
        discountText = (TextView) findViewById(R.id.tvDiscount);
        icBindText = (TextView) findViewById(R.id.tvICBind);
        icStateText = (TextView) findViewById(R.id.tvICState);

        accountLayout = (LinearLayout) findViewById(R.id.layAccount);
        recordLayout = (RelativeLayout) findViewById(R.id.layRecord);
        walletLayout = (RelativeLayout) findViewById(R.id.layWallet);
        storeLayout = (RelativeLayout) findViewById(R.id.layStore);
        messageLayout = (RelativeLayout) findViewById(R.id.layMessage);
        discountLayout = (RelativeLayout) findViewById(R.id.layDiscount);
        icLayout = (RelativeLayout) findViewById(R.id.layIC);
        feedbackLayout = (RelativeLayout) findViewById(R.id.layFeedback);
        guideLayout = (RelativeLayout) findViewById(R.id.layGuide);
        aboutLayout = (RelativeLayout) findViewById(R.id.layAbout);
        exitLayout = (RelativeLayout) findViewById(R.id.layExit);

        collapsingToolbar.setTitle("个人信息");

        appBarLayout.addOnOffsetChangedListener(offsetListener);

        // The account and ID rows are filled only when a user exists; the click listeners below
        // are attached in either case.
        if (ObjectUtil.isNotEmpty(MyApplication.user)) {
            accountText.setText(MyApplication.user.getAccountid());
            if (ObjectUtil.isNotEmpty(MyApplication.user.getIdBean()) &&
                    DateUtils.isNotEmpty(MyApplication.user.getIdBean().getIdnum())) {
                icStateText.setText(MyApplication.user.getIdBean().getIdnum());
                // A bound ID shows its number and disables the row, so the bind dialog can no
                // longer be opened from it.
                icLayout.setEnabled(false);
                icBindText.setText(R.string.ic_unbind);
                arrowView.setVisibility(View.GONE);
            } else {
                icStateText.setText("未绑定");
                icLayout.setEnabled(true);
                icBindText.setText(R.string.ic_bind);
                arrowView.setVisibility(View.VISIBLE);
            }

            showDiscount();
        }

        recordLayout.setOnClickListener(ProfileActivity.this);
        walletLayout.setOnClickListener(ProfileActivity.this);
        storeLayout.setOnClickListener(ProfileActivity.this);
        messageLayout.setOnClickListener(ProfileActivity.this);
        discountLayout.setOnClickListener(ProfileActivity.this);
        icLayout.setOnClickListener(ProfileActivity.this);
        feedbackLayout.setOnClickListener(ProfileActivity.this);
        guideLayout.setOnClickListener(ProfileActivity.this);
        aboutLayout.setOnClickListener(ProfileActivity.this);
        exitLayout.setOnClickListener(ProfileActivity.this);

    }

    @Override
    protected void loadData() {
        try {
            // The ID check is queried only when the user holds no ID bean yet; this expects
            // MyApplication.user to exist.
            if (ObjectUtil.isEmpty(MyApplication.user.getIdBean())) {
                this.apiService.queryIdCheck(viewId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful returns are handled; any other result code leaves the screen unchanged.
        if (RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            case 1:
            // Code 1 comes from the discount row. The thread pauses 500 ms before the balance is
            // requested; the RGetBalance reply then refreshes the user fields and the discount
            // text.
            case 4: {
                SystemClock.sleep(500);
                try {
                    this.apiService.getBalance(viewId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Code 2 comes from the wallet row. The ID row switches to bound only if the user now
            // holds a non-empty ID number, and nothing here switches it back to unbound.
            case 2: {
                if (ObjectUtil.isNotEmpty(MyApplication.user) &&
                        ObjectUtil.isNotEmpty(MyApplication.user.getIdBean()) &&
                        DateUtils.isNotEmpty(MyApplication.user.getIdBean().getIdnum())) {
                    icStateText.setText(MyApplication.user.getIdBean().getIdnum());
                    icLayout.setEnabled(false);
                    icBindText.setText(R.string.ic_unbind);
                    arrowView.setVisibility(View.GONE);
                }
                break;
            }
            // Code 3 queries the ID check again; its RHasIDCheck reply replaces the user's ID
            // bean.
            case 3: {
                try {
                    this.apiService.queryIdCheck(viewId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The bundle is only filled for pages opened in the web screen. The other
        // targets get null.
        Bundle bundle = new Bundle();

        switch (view.getId()) {
            case R.id.ivAverator: {
                // The account id is appended to the query string as it stands.
                String url = AppConfig.getServer() + "/publicbike/jsp/updateUserInfo.jsp?userName=" +
                        MyApplication.user.getAccountid();
                bundle.putString("web_url", url);
                bundle.putString("title", getString(R.string.info_title));
                AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_WEB, bundle);
                break;
            }
            case R.id.layRecord: {   // 用车记录
                AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_CARRECORD, null);
                break;
            }
            case R.id.layWallet: {   // 我的钱包
                // Request code 2, handled in onActivityResult by refreshing the ID row.
                AppNavigator.INSTANCE.startActivityByIndexForResult(AppNavigator.ACTIVITY_IDX_WALLET, null, 2);
                break;
            }
            case R.id.layStore: { // 我的收藏
                AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_STORE, null);
                break;
            }
            case R.id.layMessage: {// 消息通知
                bundle.putString("web_url", AppConfig.getServer() + "/publicbike/jsp/msgNotice.jsp");
                bundle.putString("title", getString(R.string.carremind));
                AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_WEB, bundle);
                break;
            }
            case R.id.layDiscount: {//优惠券
                // Request code 1, so a successful return refreshes the balance and the discount
                // text.
                AppNavigator.INSTANCE.startActivityByIndexForResult(AppNavigator.ACTIVITY_IDX_PACKAGE, null, 1);
                break;
            }
            case R.id.layIC: { //实名认证
                String realName = "";
                String idNum = "";

                // An existing ID bean pre-fills the dialog; without one, both fields start empty.
                if (MyApplication.user.getIdBean() != null) {
                    IDBean idBean = MyApplication.user.getIdBean();
                    realName = idBean.getRealname();
                    idNum = idBean.getIdnum();
                }

                BindDialog dialog = BindDialog.newInstance(realName, idNum);
                dialog.setListener(bindListener);
                dialog.show(getSupportFragmentManager(), "bind");
                break;
            }
            case R.id.layFeedback: {// 意见反馈
                AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_FEEDBACK_QUERY, null);
                break;
            }
            case R.id.layGuide: {// 使用帮助
                bundle.putString("web_url", AppConfig.getServer() + "/publicbike/jsp/rentHelp.jsp");
                bundle.putString("title", getString(R.string.help));
                AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_WEB, bundle);
                break;
            }
            case R.id.layAbout: {   // 关于我们
                AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_ABOUT, null);
                break;
            }
            case R.id.layExit:
                // Logout is sent only from logoutListener, after the confirm dialog is answered.
                DialogUtils.showConfirmDialogRes(this, R.string.logout, logoutListener);
                break;
            case R.id.btnLeft: {
                finish();
                break;
            }
        }
    }

    /**
     * Ignores which button was pressed. The progress dialog stays until a reply reaches
     * onHttpResponseListener, and the code-104 branch there clears the session.
     */
    DialogInterface.OnClickListener logoutListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                DialogUtils.showProgressIfAlive(ProfileActivity.this, R.string.loading);
                apiService.logout(viewId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Subscribe
    public void onHttpResponseListener(EventRelayHost.Box box) {
        // Dismissed before the viewId filter, so any box on the bus, even one tagged for another
        // screen, closes this screen's progress dialog.
        DialogUtils.dismissProgress();

        Object value = box.value;
        if (value instanceof RData && ((RData) value).getViewId() != viewId) {
            return;
        }

        if (value instanceof RetData) {
            final RetData ret = (RetData) value;

            if (ret.getResult() == 0) {
                // ID check submitted
                if (ret.getReqCode() == 301) {

                    // The row shows the pending ID number that was submitted, not a value from the
                    // reply.
                    icStateText.setText(pendingIdNum);
                    icLayout.setEnabled(false);
                    icBindText.setText(R.string.ic_unbind);
                    arrowView.setVisibility(View.GONE);
                    // The user's ID is stored from the pending values, and showDiscount reads it
                    // back to switch the discount text.
                    MyApplication.user.setIdBean(new IDBean(pendingRealName, pendingIdNum));
                    showDiscount();
                    invalidateOptionsMenu();

                // logout
                } else if (ret.getReqCode() == 104) {

                    // Clears the saved password, login request, last location, the
                    // application-wide ride fields and the user, then opens login; this activity
                    // is not finished here.
                    PhonePrefs.setPassword("");
                    AppState.loginRequest = "";
                    AppState.lastLocation = null;
                    MyApplication.bType = 0;
                    MyApplication.lastTradeTime = "";
                    MyApplication.bikeCode = "";
                    MyApplication.beginTime = 0;
                    MyApplication.user.clear();

                    AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_LOGIN, null);
                }
            } else {
                // messageProvider turns the result code into text. A failed submission (301) gets
                // a tip dialog, a failed 306 request just redraws the discount, and other failures
                // show a toast.
                String errHint = messageProvider.getErrorMessage(ret.getResult());

                if (ret.getReqCode() == 301) {
                    DialogUtils.showAutoTipDialogDefault(this, errHint);
                } else if (ret.getReqCode() == 306) {
                    showDiscount();
                    invalidateOptionsMenu();
                } else {
                    DialogUtils.showToast(this, errHint);
                }
            }
        } else if (value instanceof RHasIDCheck) {
            final RHasIDCheck ret = (RHasIDCheck) value;
            // The returned info is stored even if empty. showDiscount then treats the user as
            // unbound.
            MyApplication.user.setIdBean(ret.getInfo());
            showDiscount();
            invalidateOptionsMenu();
        } else if (value instanceof RGetBalance) {
            RGetBalance rGetBalance = (RGetBalance) value;
            // The reply is expected to carry a balance object, since its fields are read directly.
            AccountBalance accountBalance = rGetBalance.getInfo();

            // The balance fields are copied into the user first, so showDiscount shows the new
            // discount.
            MyApplication.user.setBalance(accountBalance.getBalance());
            MyApplication.user.setForegift(accountBalance.getForegift());
            MyApplication.user.setDiscount(accountBalance.getDiscount());
            MyApplication.user.setVoucher(accountBalance.getVoucher());
            MyApplication.user.setPackageInfo(accountBalance.getPackageinfo());

            showDiscount();
            invalidateOptionsMenu();
        } else if (value instanceof ErrorData) {
            final ErrorData ret = (ErrorData) value;

            if (ret.getReqCode() == 207) {
                // failed ID check queries are not shown
            } else if (ret.getReqCode() == 306) {
                showDiscount();
                invalidateOptionsMenu();
            } else {
                // Error replies other than 207 and 306 show their info text as a toast.
                DialogUtils.showToast(this, ret.getInfo());
            }
        }
    }

    private AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Offset 0 means fully expanded and gets the light icon; an offset whose size reaches
            // the total scroll range means fully collapsed and gets the dark one. With a range of
            // 300, offset -300 switches to dark, while offsets -1 to -299 change nothing.
            if (verticalOffset == 0) {
                if (!lightNavIcon) {
                    lightNavIcon = true;
                    invalidateOptionsMenu();
                    toolbar.setNavigationIcon(R.drawable.back_light);
                }
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (lightNavIcon) {
                    lightNavIcon = false;
                    invalidateOptionsMenu();
                    toolbar.setNavigationIcon(R.drawable.back_dark);
                }
            }
        }
    };
}
