/*
 * Station rental screen. loadData sends the last known location, converted by AppNavigator, to ask
 * for nearby stations. The reply fills the grid with rentable locks sorted by lock id, stores the
 * station list and selects the nearest station. The select button opens StationDialog over that
 * list; a pick becomes pendingStation until its lock list arrives. Tapping a lock sends a rent
 * request; its reply stores a trade id and opens LockDialog, whose code is sent with that trade
 * id. Every reply arrives through one Otto subscriber, which drops RData payloads from other
 * screens and picks a branch by payload type and request code.
 */
package com.dallevan.dc.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.adapter.LockListAdapter;
import com.dallevan.dc.base.geo.GeoPoint;
import com.dallevan.dc.base.model.StationBean;
import com.dallevan.dc.base.util.ObjectUtil;
import com.dallevan.dc.beans.IDBean;
import com.dallevan.dc.beans.LockBean;
import com.dallevan.dc.bus.EventRelayHost;
import com.dallevan.dc.dialogs.BindDialog;
import com.dallevan.dc.dialogs.LockDialog;
import com.dallevan.dc.dialogs.StationDialog;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RData;
import com.dallevan.dc.http.rdata.RGetAroundStationInfo;
import com.dallevan.dc.http.rdata.RGetStationInfo;
import com.dallevan.dc.http.rdata.RRentCaptcha;
import com.dallevan.dc.http.rdata.RRentRequest;
import com.dallevan.dc.http.rdata.RetData;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.AppState;
import com.dallevan.dc.util.DateUtils;
import com.dallevan.dc.util.DialogUtils;
import com.dallevan.dc.widget.MultiSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 站点租车
 */
public class StationActivity extends SwipeRefreshBaseActivity {

    private static final String TAG = StationActivity.class.getSimpleName();

    private TextView positionView, bikeNumView, titleView;
    private Button selectButton;

    private Toolbar toolbar;

    private LockListAdapter adapter;
    private GridView gridView;

    /**
     * With no station list yet, because the nearby query has not answered or returned none, a hint
     * toast is shown instead of an empty dialog.
     */
    private View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSelect:
                    if (!ObjectUtil.isEmpty(stations)) {
                        StationDialog dialog = StationDialog.newInstance(stations);
                        dialog.setListener(stationSelectCallback);
                        dialog.show(getSupportFragmentManager(), "station");
                    } else {
                        DialogUtils.showToastRes(StationActivity.this, R.string.state_hint);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 请求服务端返回的访问数据
    private ArrayList<StationBean> stations = new ArrayList<>();
    // 最后选中的站点
    private StationBean selectedStation = null;

    /**
     * Nothing is sent until a station is selected, and the spinner stops at once. The reply is
     * handled in the RGetStationInfo branch.
     */
    private void queryStationInfo(boolean isInit) {
        try {
            if (selectedStation != null) {
                // Refreshes the station now shown, using its code.
                apiService.getStationInfo(viewId, selectedStation.getCode());
            } else {
                setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exitWithResult() {
        // RESULT_OK is returned to the caller both on Back and on the toolbar home button.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPullRefresh() {
        super.onPullRefresh();
        queryStationInfo(true);
    }

    @Override
    protected void loadData() {
        // Without a last location nothing is requested and a location-failure tip shows; stations
        // then stays empty, so the select button only shows its hint toast.
        if (AppState.lastLocation != null) {
            GeoPoint point = AppNavigator.INSTANCE.convertToGeoPoint(AppState.lastLocation.getLatitude(),
                    AppState.lastLocation.getLongitude());
            try {
                DialogUtils.showProgressIfAlive(this, R.string.state_nearest_query);
                // Longitude is sent before latitude, each turned into a String by concatenation.
                apiService.getAroundStationInfo(viewId, "" + point.getLng(), "" + point.getLat());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DialogUtils.showAutoTipRes(this, R.string.loc_fail);
        }
    }

    @Override
    public void onBackPressed() {
        exitWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ui_station);
        // initialized actionbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // initActionBar runs even when the layout has no toolbar.
        initActionBar();
        // 初始化界面
        titleView = (TextView) findViewById(R.id.toolbar_title);
        positionView = (TextView) findViewById(R.id.tvPosition);
        bikeNumView = (TextView) findViewById(R.id.tvBikeNum);
        selectButton = (Button) findViewById(R.id.btnSelect);
        // refreshLayout must be set here in onCreate, because the base class attaches the swipe
        // listener in onPostCreate, which runs afterwards.
        refreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        gridView = (GridView) findViewById(R.id.gridview);
        // 控制列表的下拉刷新
        refreshLayout.setSwipeableChildren(R.id.gridview);
        titleView.setText("站点租车");
        // 初始化数据
        selectButton.setOnClickListener(selectClickListener);
        // 车辆列表
        adapter = new LockListAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(lockItemClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears a progress dialog left open by a request that has not yet replied.
        DialogUtils.dismissProgress();
    }

    @Subscribe
    public void onHttpResponseListener(EventRelayHost.Box box) {
        // The progress dialog is dismissed for every event, including ones for other screens that
        // the next check drops.
        DialogUtils.dismissProgress();
        Object obj = box.value;
        if (obj instanceof RData) {
            if (((RData) obj).getViewId() != viewId) {
                return;
            }
        }
        if (obj instanceof RetData) {
            RetData retData = (RetData) obj;
            if (retData.getResult() == 0) {
                // 身份信息提交成功
                if (retData.getReqCode() == 301) {
                    MyApplication.user.setIdBean(new IDBean(this.realName, this.idNum));
                }
            } else {
                String labelTip = this.messageProvider.getErrorMessage(retData.getResult());
                DialogUtils.showToast(this, labelTip);
                // On failure of request code 404 the pending pick is dropped and the spinner
                // stops, so the screen keeps the station it already shows.
                if (retData.getReqCode() == 404) {
                    pendingStation = null;
                    setRefreshing(false);
                    DialogUtils.showAutoTipDialogDefault(this, labelTip);
                }
                else if (retData.getReqCode() == 405) {
                    // On failure of request code 405 the trade and lock are cleared. Result -15
                    // offers ID binding or certification, and -8 offers ID binding or a deposit;
                    // both dialogs use bindClickListener for the first button. Other results only
                    // show the toast.
                    this.tradeId = "";
                    selectedLock = null;
                    if (retData.getResult() == -15) {
                        String txtBind = getString(R.string.lock_no_bind);
                        String txtDeposit = getString(R.string.lock_no_check);
                        DialogUtils.showStationDialog(this, labelTip + " , " + getString(R.string.lock_rent_hint, txtBind, txtDeposit),
                                txtBind, txtDeposit, bindClickListener, checkBindListener);
                    } else if (retData.getResult() == -8) {
                        String txtBind = getString(R.string.lock_no_bind);
                        String txtDeposit = getString(R.string.lock_no_foregift);
                        DialogUtils.showStationDialog(this, labelTip + " , " + getString(R.string.lock_rent_hint, txtBind, txtDeposit),
                                txtBind, txtDeposit, bindClickListener, checkForegiftListener);
                    }
                }
                else if (retData.getReqCode() == 406) {
                    // On failure of request code 406 the trade and lock are cleared, so a new tap
                    // must start another rent request.
                    this.tradeId = "";
                    selectedLock = null;
                }
            }
        }
        // 返回周围站点列表
        else if (obj instanceof RGetAroundStationInfo) {
            RGetAroundStationInfo rAroundStationInfo = (RGetAroundStationInfo) obj;
            RGetAroundStationInfo.ResultBean retGetAroundStationInfo = rAroundStationInfo.getInfo();
            List<LockBean> locks = retGetAroundStationInfo.getLocksInfo();
            List<StationBean> stationList = retGetAroundStationInfo.getStationsInfo();
            // 站点的车辆列表
            if (!ObjectUtil.isEmpty(locks)) {
                // 统计可租车辆
                int bicycleUnlocked = 0;
                List<LockBean> bicycleLocks = new ArrayList<>();
                for (LockBean lock : locks) {
                    // A lock counts only if getCanRent is true and its state is exactly "1"; for
                    // example, 5 locks with 3 rentable, 2 of them in state "1", give a count of 2.
                    if (lock.getCanRent() && "1".equals(lock.getLockState())) {
                        bicycleUnlocked++;
                        bicycleLocks.add(lock);
                    }
                }
                // 按照lockID进行排序
                Collections.sort(bicycleLocks, lockIdComparator);
                String bikeNum = getString(R.string.site_hint, bicycleUnlocked);
                bikeNumView.setText(bikeNum);
                adapter.updateItems(bicycleLocks);
            }
            // 更新站点信息
            if (!ObjectUtil.isEmpty(stationList)) {
                // The list is cleared and refilled only when the reply has stations, so an empty
                // list keeps the old entries for the dialog.
                stations.clear();
                for (StationBean station : stationList) {
                    stations.add(station);
                }
            }
            // 设为最近站点
            selectedStation = new StationBean(retGetAroundStationInfo.getNearestStationCode(), retGetAroundStationInfo.getNearestStationName());
            // 更新当前站点名称
            positionView.setText(retGetAroundStationInfo.getNearestStationName());
        }
        // 站点车辆
        else if (obj instanceof RGetStationInfo) {
            // The spinner stops for any station-info reply, even one without info.
            setRefreshing(false);
            RGetStationInfo rStationInfo = (RGetStationInfo) obj;
            RGetStationInfo.InfoBean info = rStationInfo.getInfo();
            if (ObjectUtil.isNotNull(info)) {
                List<LockBean> bicycles = info.getLocksList();
                int bicycleUnlocked = 0;
                // If the reply has no locks, the count shows 0 and updateItems receives null
                // rather than an empty list.
                List<LockBean> bicycleLocks = null;
                if (!ObjectUtil.isEmpty(bicycles)) {
                    bicycleLocks = new ArrayList<>();
                    for (LockBean bicycle : bicycles) {
                        if (bicycle.getCanRent() && "1".equals(bicycle.getLockState())) {
                            bicycleUnlocked++;
                            bicycleLocks.add(bicycle);
                        }
                    }
                    // 按照lockID进行排序
                    Collections.sort(bicycleLocks, lockIdComparator);
                }
                String bikeNum = getString(R.string.site_hint, bicycleUnlocked);
                bikeNumView.setText(bikeNum);
                adapter.updateItems(bicycleLocks);
                // 切换到目标站点; a pull-to-refresh has none pending and keeps the shown one
                if (pendingStation != null) {
                    // The pick is committed only once its lock list has arrived, so a failed query
                    // leaves the earlier station selected.
                    selectedStation = pendingStation;
                }
                if (selectedStation != null) {
                    // A station with an empty name shows a blank label.
                    positionView.setText(DateUtils.isNotEmpty(selectedStation.getName()) ? selectedStation.getName() : "");
                }
            }
        }
        else if (obj instanceof RRentRequest) {
            RRentRequest rentRequest = (RRentRequest) obj;
            RRentRequest.InfoBean info = rentRequest.getInfo();
            if (info != null) {
                // The trade id is kept for codeCallback, which sends it with the entered code.
                tradeId = info.getTradeId();
                LockDialog dialog = LockDialog.newInstance(selectedLock);
                dialog.setListener(codeCallback);
                dialog.show(getSupportFragmentManager(), "lock");
            }
        } else if (obj instanceof RRentCaptcha) {
            RRentCaptcha rentCaptcha = (RRentCaptcha) obj;
            rentCaptcha.getInfo();
            // Only a success tip is shown; the grid is not refreshed here.
            DialogUtils.showAutoTipRes(this, R.string.lock_code_success);
        }
        // 请求错误
        else if (obj instanceof ErrorData) {
            ErrorData errorData = (ErrorData) obj;
            // Only request code 404 stops the refresh spinner here, and drops the pending pick.
            DialogUtils.showToast(this, errorData.getInfo());
            if (errorData.getReqCode() == 404) {
                pendingStation = null;
                setRefreshing(false);
            }
        }
    }

    /**
     * Set on each grid tap and cleared on failures of request codes 405 and 406; codeCallback
     * reads it when the code is submitted.
     */
    private LockBean selectedLock = null;
    // 响应列表点击事件,请求租车码
    private AdapterView.OnItemClickListener lockItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedLock = (LockBean) adapter.getItem(position);
            if (selectedLock.getCanRent()) {
                try {
                    DialogUtils.showProgressIfAlive(StationActivity.this, R.string.lock_rent_request);
                    apiService.rentRequest(viewId, selectedStation.getCode(), selectedLock.getLockId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {    // 车辆状态不允许提车
                // The lock state text is parsed as an int to look up a status message.
                int intValue = Integer.valueOf(selectedLock.getLockState());
                DialogUtils.showToast(StationActivity.this, messageProvider.getStationStatus(intValue));
            }
        }
    };

    // 实名认证
    private View.OnClickListener checkBindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogUtils.dismissAlertDialog();
            Bundle bundle = new Bundle();
            // Both this listener and checkForegiftListener dismiss the alert and pass type 1 to
            // the screen they open.
            bundle.putInt("type", 1);
            AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_CERTIFY, bundle);
        }
    };

    // 缴纳押金
    private View.OnClickListener checkForegiftListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogUtils.dismissAlertDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_FOREGIFT, bundle);
        }
    };

    // 绑定身份信息
    private View.OnClickListener bindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogUtils.dismissAlertDialog();
            // 填充身份证姓名
            String name, idCard;
            // The bind dialog is prefilled from an ID already stored on the user; otherwise both
            // fields start empty.
            if (MyApplication.user.getIdBean() != null) {
                IDBean idBean = MyApplication.user.getIdBean();
                name = idBean.getRealname();
                idCard = idBean.getIdnum();
            } else {
                name = "";
                idCard = "";
            }
            BindDialog dialog = BindDialog.newInstance(name, idCard);
            dialog.setListener(bindCallback);
            dialog.show(getSupportFragmentManager(), "bind");
        }
    };

    /**
     * These hold the last submitted identity so a 301 success can store it on the user.
     */
    private String realName = "";
    private String idNum = "";

    private BindDialog.OnBindListener bindCallback = new BindDialog.OnBindListener() {
        @Override
        public void onBindConfirmed(String realName, String idNum) {
            try {
                DialogUtils.showProgressIfAlive(StationActivity.this, R.string.ic_bind_progress);
                // Saved before sending, because the success reply carries no identity to store.
                StationActivity.this.realName = realName;
                StationActivity.this.idNum = idNum;
                // 提交身份信息
                apiService.submitIdCheck(viewId, realName, "1", idNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * "" until a rent request succeeds; cleared again on failures of request codes 405 and 406.
     */
    private String tradeId = "";

    private LockDialog.OnPinSubmitListener codeCallback = new LockDialog.OnPinSubmitListener() {
        @Override
        public void onSubmit(String code) {
            try {
                DialogUtils.showProgressIfAlive(StationActivity.this, R.string.lock_code_request);
                // Sends the station and lock of the current rental with the entered code and the
                // stored trade id.
                apiService.rentCaptcha(viewId, selectedStation.getCode(), selectedLock.getLockId(), code,
                        StationActivity.this.tradeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Comparator<LockBean> lockIdComparator = new Comparator<LockBean>() {
        public int compare(LockBean s1, LockBean s2) {
            // Orders locks by lock id in ascending natural order.
            return s1.getLockId().compareTo(s2.getLockId());
        }
    };

    /**
     * This is the station picked in StationDialog, awaiting its lock list. It is dropped on a 404
     * failure or error.
     */
    private StationBean pendingStation = null;

    // 站点选择回调
    private StationDialog.OnStationSelectedListener stationSelectCallback = new StationDialog.OnStationSelectedListener() {
        @Override
        public void onStationSelected(@NonNull StationBean station) {
            try {
                // Set before the query so the RGetStationInfo branch can switch to it; until then
                // the old station stays shown.
                pendingStation = station;
                DialogUtils.showProgressIfAlive(StationActivity.this, R.string.state_query);
                apiService.getStationInfo(viewId, pendingStation.getCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar home button leaves with a result, as Back does.
            case android.R.id.home:
                exitWithResult();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
