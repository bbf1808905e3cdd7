/*
 * Runs the home screen of a bike rental client. It shows a map with the user's fix, the bikes and
 * stations fetched each time the camera settles, and panels for home, an active rental, returning
 * and navigation. A bound BLE service reports lock events on binder threads through bleCallback.
 * Each event is wrapped in a small object, posted through uiHandler, and republished to the event
 * bus, where onBleCallbackListener branches on the object's type. Server replies reach
 * onHttpResponseListener, which filters them by viewId, updates the static rental state in
 * MyApplication and AppState, and saves it to the user DAO. A Timer counts rental seconds, and a
 * second Handler redraws that count.
 */
package com.dallevan.dc.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.help.Tip;
import com.squareup.otto.Subscribe;
import com.igexin.sdk.PushManager;
import com.luopingelec.permission.PermissionCallback;
import com.luopingelec.permission.PermissionManager;
import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.adapter.MapInfoWindowAdapter;
import com.dallevan.dc.base.database.StationDao;
import com.dallevan.dc.base.database.StationDaoImpl;
import com.dallevan.dc.base.database.UserDao;
import com.dallevan.dc.base.database.UserDaoImpl;
import com.dallevan.dc.base.geo.GeoPoint;
import com.dallevan.dc.base.model.StationBean;
import com.dallevan.dc.base.model.UserModel;
import com.dallevan.dc.base.util.DeviceInfo;
import com.dallevan.dc.base.util.ObjectUtil;
import com.dallevan.dc.base.util.StringUtils;
import com.dallevan.dc.beans.AccountBalance;
import com.dallevan.dc.beans.BikeLoc;
import com.dallevan.dc.beans.Rent;
import com.dallevan.dc.beans.SiteLoc;
import com.dallevan.dc.beans.UserTradeStatus;
import com.dallevan.dc.bus.EventRelayHost;
import com.dallevan.dc.callback.DialogListener;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RBikeList;
import com.dallevan.dc.http.rdata.RData;
import com.dallevan.dc.http.rdata.RGetBalance;
import com.dallevan.dc.http.rdata.RGetLockNo;
import com.dallevan.dc.http.rdata.RGetUserTradeStatus;
import com.dallevan.dc.http.rdata.RHasIDCheck;
import com.dallevan.dc.http.rdata.RRent;
import com.dallevan.dc.http.rdata.RStringData;
import com.dallevan.dc.http.rdata.RetData;
import com.dallevan.dc.model.ApiResult;
import com.dallevan.dc.model.BleBikeInfo;
import com.dallevan.dc.model.BleRecord;
import com.dallevan.dc.model.ResultCode;
import com.dallevan.dc.model.ViewState;
import com.dallevan.dc.receiver.RegistReceiver;
import com.dallevan.dc.service.GeIntentService;
import com.dallevan.dc.service.GePushService;
import com.dallevan.dc.station.StationSyncTask;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.AppState;
import com.dallevan.dc.util.CompassSensor;
import com.dallevan.dc.util.DateUtils;
import com.dallevan.dc.util.DialogUtils;
import com.dallevan.dc.util.IntentUtils;
import com.dallevan.dc.util.Logger;
import com.dallevan.dc.widget.ReceiverRegistry;
import com.galtavia.smartlocker.ble.BleService;
import com.galtavia.smartlocker.ble.aidl.BleCallback;
import com.galtavia.smartlocker.ble.aidl.BleServiceInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends ExActivity implements View.OnClickListener, AMapLocationListener, LocationSource, AMapNaviListener {
    private final int REQUEST_CODE_NONE = 250;

    /**
     * Shared by every circle from createAccuracyCircle: the fix-accuracy circle and each station's
     * 100 m ring. The fill is a mostly opaque blue (alpha 180 of 255), and the outline is nearly
     * transparent (alpha 10).
     */
    private static final int FILL_COLOR = Color.argb(180, 3, 145, 255);
    private static final int STROKE_COLOR = Color.argb(10, 0, 0, 180);
    /**
     * Stays false until the first accepted fix after each resume. onLocationChanged sets it when
     * it centres the camera and creates the marker. onPause clears it, so the next resume centres
     * the camera again.
     */
    private boolean isFirstLocation = false;
    /**
     * The starting 19 is replaced in initMap by the map's maximum zoom minus one. The locate
     * button and the first fix zoom to this value.
     */
    private float mapZoom = 19;

    /**
     * Created and executed in onCreate. cancelStationSyncTask cancels it and drops the reference
     * in onDestroy.
     */
    private StationSyncTask stationSyncTask = null;

    /**
     * Set when a RetData reply with request code 106 succeeds.
     */
    private boolean hasBeenReturned = false;

    /**
     * True from onPause until onResume. While true, onLocationChanged still records the fix and
     * reports it to the BLE service, but it leaves the map alone.
     */
    public boolean isHidden = true;

    /**
     * Set by onNewIntent for intents carrying the boolean "Crop" extra. onResume reads it to skip
     * one status refresh, then clears it.
     */
    private boolean isNewIntent = false;

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Becomes true once a trade-status request or failure has been handled, or when location
     * permission is missing at resume. onResume refreshes the rental status only while it is true.
     * clearUserSession resets it.
     */
    private AtomicBoolean isInitialized = new AtomicBoolean(false);

    private TextView tvDistance, tvAbnormal, tvTemp, tvContinue, tvTimeUnitHour, tvDistanceHour, tvTimeUnit, tvStartLoc, tvEndLoc, tvNavi;

    /**
     * Created once by startBleService. Because it is non-null afterwards, later calls start the
     * service but do not bind again.
     */
    private BleServiceConnection bleConnection;
    private RegistReceiver registReceiver;

    private RelativeLayout layCode, laySite, layBle, layRent, layHome;
    private LinearLayout layReturn, layNavi;

    private ImageView btnGoLoc, btnGoNav, btnShare;
    private TextView tvRentTime, tvBikeNo;


    private MapInfoWindowAdapter infoWindowAdapter;

    private MapView mapView;

    /**
     * Created on the first fix after a resume. Later fixes move it and resize it to the reported
     * accuracy in metres.
     */
    private Circle accuracyCircle;

    /**
     * Created once by showLocationMarker. Afterwards it is only moved, and the compass sensor
     * turns it.
     */
    private Marker locationMarker;

    /**
     * Marks the camera target. showCenterMarker replaces it after every camera move.
     */
    private Marker centerMarker;

    /**
     * Replaced only when a bike-list reply carries a non-empty bike list.
     */
    private List<BikeLoc> bikeLocs;

    private List<SiteLoc> siteLocs;

    /**
     * Holds the bike and station markers drawn from bike-list replies. clearMarkers removes them
     * from the map before the next list is drawn.
     */
    private List<Marker> markers;
    /**
     * Holds one 100 m ring per station marker, removed together with the markers.
     */
    private List<Circle> circles;

    private AMap aMap;
    /**
     * Set by activate and cleared by deactivate. onLocationChanged ignores fixes while it is null.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private AMapLocationClient locationClient;

    private AMapNavi naviManager;
    private RouteOverLay naviView;


    private CompassSensor compassSensor;

    /**
     * At most one timer is scheduled at a time, because startUsingTimer cancels the previous one
     * before creating a new one.
     */
    private Timer timer;

    /**
     * Built in initData on the main thread, so sendUiMessage can move binder-thread callbacks onto
     * that thread.
     */
    private UiHandler uiHandler;

    private UserDao userModelDao;
    private StationDao favoriteStore;

    /**
     * The last successful rent reply. Its server time, keys and encryption key are passed to
     * openLock.
     */
    private Rent rent;

    /**
     * Elapsed rental time in seconds. The trade-status reply can seed it, the timer thread adds
     * one each second, and stopUsingTimer zeroes it.
     */
    private long usingSeconds = 0;

    /**
     * Firmware version from the last onGetBike. During a rental, doBleAction takes the
     * long-connect path only when this is non-empty and passes the version check.
     */
    private String bikeVersion = "";

    /**
     * Runs on binder threads, so no method touches views. Each one wraps its arguments in a value
     * object or numbered ViewState and hands it to sendUiMessage. The service's connection code
     * registers it, and unbindBle and onServiceDisconnected unregister it.
     */
    BleCallback.Stub bleCallback = new BleCallback.Stub() {
        @Override
        public void onGetBike(String version, String keySerial, String bikeNo, String voltage) throws RemoteException {
            Logger.logErrorTagged(TAG, "bleGetBike version:" + version + " keySerial:" + keySerial + " mac:" + bikeNo + " vol:" + voltage);
            BleBikeInfo bleBike = new BleBikeInfo(version, keySerial, bikeNo, voltage);
            sendUiMessage(bleBike);
        }

        @Override
        public void onReturnBike() throws RemoteException {
            ViewState state = new ViewState(3);
            sendUiMessage(state);
        }

        @Override
        public void onConnectStart() throws RemoteException {
            ViewState state = new ViewState(8);
            sendUiMessage(state);
        }

        @Override
        public void onMessage(String bikeNo) throws RemoteException {
            ViewState state = new ViewState(6);
            state.setText(bikeNo);
            sendUiMessage(state);
        }

        @Override
        public void onRestoreState() throws RemoteException {
            ViewState state = new ViewState(1);
            sendUiMessage(state);
        }

        // Connection state is written to AppState on the callback thread, before the UI message is
        // queued.
        @Override
        public void onConnectChanged(boolean connected, String address) throws RemoteException {
            // The UI later reads AppState.bleConnected to enable the continue button. Writing it
            // here, before the message is posted, means that read sees the new value.
            AppState.bleConnected = connected;
            if (connected) {
                // The address is kept only on connect. A disconnect leaves the last lock address
                // in AppState.
                AppState.lockAddress = address;
            }
            sendUiMessage(Boolean.valueOf(connected));
        }

        @Override
        public void onConnecting(String info) throws RemoteException {
            ViewState state = new ViewState(10);
            state.setText(info);
            sendUiMessage(state);
        }

        @Override
        public void onStatusReset() throws RemoteException {
            ViewState state = new ViewState(2);
            sendUiMessage(state);
        }

        @Override
        public void onInitStatus() throws RemoteException {
            ViewState state = new ViewState(0);
            sendUiMessage(state);
        }

        @Override
        public void onRecordResult(boolean isOK) throws RemoteException {
            ViewState state;
            // A record upload result becomes one of two states: success refreshes the trade
            // status, failure shows a toast.
            if (isOK) {
                state = new ViewState(4);
            } else {
                state = new ViewState(5);
            }
            sendUiMessage(state);
        }

        @Override
        public void onScanStart() throws RemoteException {
            ViewState state = new ViewState(7);
            sendUiMessage(state);
        }

        @Override
        public void onScanStop() throws RemoteException {
            ViewState state = new ViewState(9);
            sendUiMessage(state);
        }

        @Override
        public void onReturnReady() throws RemoteException {
            ViewState viewState = new ViewState(11);
            sendUiMessage(viewState);
        }

        @Override
        public void onBleSupportChanged(boolean supported) throws RemoteException {
            // No UI message is sent. requestBleUnlock reads this flag on the next unlock attempt.
            AppState.bleSupported = supported;
        }

        @Override
        public void onGetRecord(String result, String sequenceNo, String value, String status,
                                String lockNo, String bikeNo, String time, String extra) throws RemoteException {
            Logger.logErrorTagged(TAG, "bleGetRecord");
            BleRecord bleRecord = new BleRecord(result, sequenceNo, value, status, lockNo, bikeNo, time, extra);
            // The record is posted like any other callback, but onBleCallbackListener has no
            // branch for BleRecord objects.
            sendUiMessage(bleRecord);
        }

        @Override
        public void onCmdReply(int code) throws RemoteException {
            Logger.logErrorTagged(TAG, "bleCmdReply :" + code);
            // onBleCallbackListener treats only an OK code as a completed unlock.
            ResultCode resultCode = new ResultCode(code);
            sendUiMessage(resultCode);
        }

        @Override
        public void onCmdError(int code, String msg) throws RemoteException {
            Logger.logErrorTagged(TAG, "bleCmdError :" + code + " msg:" + msg);
            // In the listener the message is always shown, and a successful result is treated as
            // the lock closing.
            ApiResult re = new ApiResult(code, msg);
            sendUiMessage(re);
        }
    };

    /**
     * Holds the bike number from doUnlock until the rent reply arrives. That reply copies it into
     * MyApplication.bikeCode.
     */
    private String pendingBikeNo = "";

    /**
     * Every permission-denial dialog in this screen uses this listener to open the app's
     * permission settings.
     */
    private DialogInterface.OnClickListener openSettingsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            IntentUtils.openAppPermissionSettings(getApplication());
        }
    };

    /**
     * 0 means the BLE unlock button was used; 1 means scan-to-unlock, set after camera permission
     * is granted. doBleAction branches on it, and onBikeUnlocked resets it to 0.
     */
    private int bleAction = 0;

    private DialogInterface.OnClickListener testDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The item index follows the order of CLEAR_OPTIONS: 0 clears balance data and 1
            // clears identity verification on the server.
            switch (which) {
                case 0:
                    try {
                        apiService.clearBalance(viewId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        apiService.clearIdCheck(viewId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }

        }
    };
    /**
     * The order must match the cases in testDialogListener, which switches on the index rather
     * than the text.
     */
    private static final String[] CLEAR_OPTIONS = {"清除余额相关", "清除认证"};

    private AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng ll) {
            // A tap anywhere on the map closes the navigation panel. Otherwise the tap has no
            // effect here.
            if (isNaviShowing()) {
                hideNaviPanel();
            }
        }
    };

    private AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

        }

        // Runs only after the camera stops moving, so a drag produces one bike-list request
        // instead of one per frame.
        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            LatLng llCamera = cameraPosition.target;
            // The camera target is converted to the project's GeoPoint coordinates. The request
            // passes its x and y as strings plus the current Unix time in seconds.
            GeoPoint gPoint = AppNavigator.INSTANCE.convertToGeoPoint(llCamera.latitude, llCamera.longitude);
            try {
                apiService.getBikeList(viewId, "" + gPoint.getX(), "" + gPoint.getY(), System.currentTimeMillis() / 1000);
            } catch (Exception e) {
                e.printStackTrace();

            }
            // The reply is handled asynchronously in onHttpResponseListener, but the centre marker
            // moves at once.
            showCenterMarker(llCamera.latitude, llCamera.longitude);
        }
    };
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Dismissing the BLE dialog stops the scan and its timeout, but it leaves an existing
            // connection open.
            stopBleScan();
        }
    };
    private AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            } else {
                marker.showInfoWindow();
            }
            // Returning true consumes the click, so the map runs none of its own marker handling.
            // The tap only toggles the info window.
            return true;
        }
    };

    /**
     * siteOptionListener compares each chosen entry with literal strings. Both entries must match
     * those literals exactly, or the tap does nothing.
     */
    private static final String[] SITE_OPTIONS = {"到这里去", "站点收藏"};
    /**
     * Set by infoWindowClickListener just before the options dialog opens, and read when an option
     * is picked.
     */
    private Marker selectedSite;

    // A station's info window offers its two actions, told apart by title.
    private AMap.OnInfoWindowClickListener infoWindowClickListener = new AMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            // Only station markers carry a SiteLoc object (see createSiteMarker), so clicks on a
            // bike marker's info window are ignored.
            if (marker.getObject() instanceof SiteLoc) {
                selectedSite = marker;
                DialogUtils.showListDialog(HomeActivity.this, ((SiteLoc) marker.getObject()).getStationName(), SITE_OPTIONS, siteOptionListener);
            }
        }
    };

    private DialogInterface.OnClickListener siteOptionListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Marker marker = selectedSite;
            // A station missing from db_station is stored as a favourite.
            String title = SITE_OPTIONS[which];
            if ("站点收藏".equals(title)) {
                Object obj = marker.getObject();
                if (obj != null && obj instanceof SiteLoc) {
                    SiteLoc site = (SiteLoc) obj;
                    // A station already stored is only flagged as collected. Otherwise a full
                    // StationBean is built from the marker's data, with the bike count as text and
                    // the collected flag true.
                    if (favoriteStore.exists(site.getStationCode())) {
                        favoriteStore.setCollected(site.getStationCode(), true);
                    } else {
                        favoriteStore.insert(new StationBean(site.getStationCode(), site.getStationName(), site.getStationMac(),
                                "" + site.getBikeNum(), site.getLongitude(), site.getLatitude(), true));
                    }
                    DialogUtils.showToast(HomeActivity.this, "站点已收藏");
                }
            } else if ("到这里去".equals(title)) {
                LatLng ll = marker.getPosition();
                //开始导航
                try {
                    naviManager.strategyConvert(true, true, true, false, false);
                    // The start point is the last fix stored by onLocationChanged. Before any fix
                    // arrives, choosing this option does nothing.
                    if (AppState.lastLocation != null) {
                        naviManager.a(new NaviLatLng(AppState.lastLocation.getLatitude(), AppState.lastLocation.getLongitude()), new NaviLatLng(ll.latitude, ll.longitude));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private DialogInterface.OnClickListener forgiftClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The foregift screen opens with type 1 and the amount string taken from the 202
            // reply.
            Bundle data = new Bundle();
            data.putInt("type", 1);
            data.putString("forgift", forgift);
            AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_FOREGIFT, data);
        }
    };
    private DialogInterface.OnDismissListener forgiftDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // The deposit prompt appears only when the 202 reply left a non-empty, non-zero
            // amount.
            if (DateUtils.isNotEmpty(forgift) && !DateUtils.isZero(forgift)) {
                DialogUtils.showAlertDialog(HomeActivity.this, "需要先充值押金，前往？", forgiftClickListener);
            }

        }
    };

    /**
     * Filled from the info field of a 202 string reply, then read by both foregift listeners.
     */
    private String forgift = "";

    /**
     * True after a push intent of type 2 or 3 has set the rental state. While true, onResume does
     * not ask for a fresh status that could overwrite it. resetRentState and a successful
     * ApiResult clear it.
     */
    private boolean isUnlockedNewIntent = false;

    /**
     * The destination chosen in the search screen (request code 6). navigateToTip shows a prompt
     * while it is null.
     */
    private Tip selectedTip = null;

    /**
     * Receives the objects posted by sendUiMessage and publishes each non-null one to the event
     * bus from the main thread. Messages are not told apart by their what code.
     */
    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Object data = msg.obj;
            if (data != null) {
                if (getEventBus() != null) {
                    getEventBus().publishIfValid(data);
                }
            }
        }
    }

    private void cancelStationSyncTask() {
        // Cancelling with true may interrupt a running sync. Nulling the field makes a second call
        // a no-op.
        if (stationSyncTask != null) {
            stationSyncTask.cancel(true);
            stationSyncTask = null;
        }
    }

    /**
     * Runs in onCreate, before the service is bound in onResume, so uiHandler exists before
     * bleCallback can post to it. It also installs the timer's display handler.
     */
    private void initData() {
        uiHandler = new UiHandler();
        userModelDao = UserDaoImpl.getInstance(this);
        favoriteStore = StationDaoImpl.getInstance(this);
        initUiHandler();
    }

    /**
     * Connects the title-bar buttons and panel widgets. The three home action panels are not wired
     * here; updateRentState wires them only in its not-renting branch, so they do nothing until a
     * status says no bike is rented.
     */
    private void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.app_name);
        ImageView btnLeft = (ImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        ImageView btnRight = (ImageView) findViewById(R.id.btnRight);
        btnRight.setImageResource(R.drawable.feedback);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);


        layHome = (RelativeLayout) findViewById(R.id.layHome);
        layRent = (RelativeLayout) findViewById(R.id.layRent);
        layReturn = (LinearLayout) findViewById(R.id.layReturn);
        layNavi = (LinearLayout) findViewById(R.id.layNavi);

        tvRentTime = (TextView) findViewById(R.id.tvRentTime);
        tvBikeNo = (TextView) findViewById(R.id.tvBikeNo);
        tvDistanceHour = (TextView) findViewById(R.id.tv_distancetime0);
        tvTimeUnitHour = (TextView) findViewById(R.id.tv_timeunit0);
        tvDistance = (TextView) findViewById(R.id.tv_distancetime);
        tvTimeUnit = (TextView) findViewById(R.id.tv_timeunit);
        tvAbnormal = (TextView) findViewById(R.id.tvAbnormal);
        tvTemp = (TextView) findViewById(R.id.tvTemp);
        tvContinue = (TextView) findViewById(R.id.tvContinue);

        tvStartLoc = (TextView) findViewById(R.id.tvStartLoc);
        tvEndLoc = (TextView) findViewById(R.id.tvEndLoc);
        tvNavi = (TextView) findViewById(R.id.tvNavi);


        layCode = (RelativeLayout) findViewById(R.id.layCode);
        laySite = (RelativeLayout) findViewById(R.id.laySite);
        layBle = (RelativeLayout) findViewById(R.id.layBle);

        btnGoLoc = (ImageView) findViewById(R.id.btnGoLoc);
        btnGoNav = (ImageView) findViewById(R.id.btnGoNav);

        btnShare = (ImageView) findViewById(R.id.btnShare);

        //return listener
        tvAbnormal.setOnClickListener(this);
        tvContinue.setOnClickListener(this);

        btnGoLoc.setOnClickListener(this);
        btnGoNav.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        tvEndLoc.setOnClickListener(this);
        tvNavi.setOnClickListener(this);
    }

    /**
     * Stops the scan and its timeout but keeps the current connection; disconnectBle also
     * disconnects. Without a bound service it does nothing.
     */
    private void stopBleScan() {
        if (AppState.bleDevice != null) {
            try {
                AppState.bleDevice.stopScan();
                AppState.bleDevice.stopTimeout();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void disconnectBle() {
        if (AppState.bleDevice != null) {
            try {
                AppState.bleDevice.stopScan();
                AppState.bleDevice.stopTimeout();
                AppState.bleDevice.disconnect();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Precondition: AppState.bleDevice is non-null, and every caller checks this first. Unlocking
     * is refused unless the BLE service reports BLE support. If Bluetooth is off, the user is
     * asked to enable it, and request code 5 retries from onActivityResult.
     */
    private void requestBleUnlock() throws RemoteException {
        // The support flag comes from onBleSupportChanged, so it stays false until the service
        // reports support.
        if (AppState.bleSupported) {
            if (AppState.bleDevice.isBluetoothEnabled()) {
                doBleAction();
            } else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 5 returns to onActivityResult, which calls this method again only
                // when the user turned Bluetooth on.
                startActivityForResult(enableBtIntent, 5);
            }
        } else {
            DialogUtils.showAutoTipRes(HomeActivity.this, R.string.ble_error);
        }
    }

    /**
     * Starts the BLE step chosen by bleAction. With no rental (bType not 1 or 2), action 0 scans
     * for any lock and shows the BLE dialog, and action 1 scans a specific target and opens the
     * code scanner with request code 1. During a rental, action 0 either keeps a long connection
     * or rescans without a dialog, and action 1 does nothing.
     */
    private void doBleAction() {
        if (bleAction == 0) {
            //蓝牙开锁
            if (MyApplication.bType != 1 && MyApplication.bType != 2) {
                try {
                    AppState.bleDevice.setScanTarget("");
                    AppState.bleDevice.startScan();
                    AppState.bleDevice.startTimeout();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                AppNavigator.INSTANCE.showBleDialog(HomeActivity.this, cancelListener);
            } else {
                //建立长连接
                Log.e(TAG, "connect:" + AppState.bleConnected + "version:" + bikeVersion);
                // The long-connect path needs an existing link and a known bike version that
                // passes the version check. Otherwise the lock is rescanned from scratch.
                if (AppState.bleConnected && !StringUtils.isEmpty(bikeVersion)
                        && StringUtils.isVersionAtLeast1154(bikeVersion)) {


                    Log.e(TAG, "---#$#$#$$#$ isLongConnect");
                    if (AppState.bleDevice != null) {
                        try {
                            AppState.bleDevice.setScanTarget("specS");
                            AppState.bleDevice.startLongConnect();
                            AppState.bleDevice.disconnect();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        AppState.bleDevice.setScanTarget("");
                        AppState.bleDevice.startScan();
                        AppState.bleDevice.startTimeout();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }


            }


        } else if (bleAction == 1) {
            // The scanner result comes back to onActivityResult under request code 1, where it
            // becomes the scan target.
            if (MyApplication.bType != 1 && MyApplication.bType != 2) {
                try {
                    AppState.bleDevice.setScanTarget("spec");
                    AppState.bleDevice.startScan();
                    AppState.bleDevice.startTimeout();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                AppNavigator.INSTANCE.startActivityByIndexForResult(AppNavigator.ACTIVITY_IDX_CAPTURE, null, 1);
            }
        }
    }

    /**
     * Starting the service as well as binding it keeps it running beyond this binding. The bound
     * interface arrives in BleServiceConnection.onServiceConnected.
     */
    private void startBleService() {
        Intent intent = new Intent(HomeActivity.this, BleService.class);
        startService(intent);
        if (bleConnection == null) {
            bleConnection = new BleServiceConnection();
            bindService(intent, bleConnection, Context.BIND_AUTO_CREATE);
        }
    }

    DialogListener permissionDialogHandler = new DialogListener() {

        // Opens the system location settings with request code 0, which onActivityResult does not
        // handle, then closes the prompt.
        @Override
        public void onDialog(Dialog dialog) {
            // 请求GPS权限
            Intent gpsOptionsIntent = new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(gpsOptionsIntent, 0);
            dialog.cancel();
        }
    };

    /**
     * Called only after storage and phone-state permissions are granted. It starts the push
     * service and registers the service that receives push intents.
     */
    private void initPush() {
        PushManager.getInstance().initialize(this, GePushService.class);
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), GeIntentService.class);
    }

    /**
     * Asks for storage and phone-state access at startup. Push starts only on grant; a denial
     * shows the shared dialog that leads to app settings.
     */
    private void requestStartupPermissions() {
        PermissionManager.getInstance().request(HomeActivity.this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE},
                new PermissionCallback() {
                    @Override
                    public void onGranted
                            () {
                        initPush();
                    }

                    @Override
                    public void onDenied
                            (String permission) {
                        // The denial text fills the message_denied template with the refused
                        // permission and a line saying what needs it.
                        String message = String.format(Locale.getDefault(), getString(R.string.message_denied), permission, getString(R.string.message_push));
                        DialogUtils.showConfirmDialog(HomeActivity.this, message, openSettingsListener);
                    }
                });
    }

    private void registerRegistReceiver() {
        registReceiver = new RegistReceiver();
        // Listens for the device registration action. onDestroy unregisters the same receiver.
        ReceiverRegistry.register(this, registReceiver, "com.dallevan.dc.action.registdevice");
    }

    private void refreshInitStatus() {
        Logger.logDebug(TAG, "refreshInitStatus");
        // The flag is set before the request, so onResume can refresh the status later even if
        // this request fails.
        isInitialized.set(true);
        try {
            apiService.getUserTradeStatus(viewId, MyApplication.bType, MyApplication.bikeCode, MyApplication.lastTradeTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes any progress dialog and the return panel, clears the push-intent guard, then asks the
     * server for the current status. The reply decides which panel is shown.
     */
    private void resetRentState() {
        DialogUtils.dismissProgress();
        setReturnPanelVisible(false);
        isUnlockedNewIntent = false;
        //获取后台最新状态
        try {
            apiService.getUserTradeStatus(viewId, MyApplication.bType, MyApplication.bikeCode, MyApplication.lastTradeTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void showReturnButtons() {
        tvTemp.setVisibility(View.VISIBLE);
        tvContinue.setVisibility(View.VISIBLE);
        // Continue is enabled only while a BLE link is up. Link changes update it again in
        // onBleCallbackListener.
        tvContinue.setEnabled(AppState.bleConnected);
    }

    private void hideReturnButtons() {
        tvTemp.setVisibility(View.GONE);
        tvContinue.setVisibility(View.GONE);
    }

    /**
     * Draws one marker per bike that has both coordinates, converting GPS to map coordinates
     * first. Bikes whose conversion returns null are skipped. The list index is the z-index, so
     * later bikes draw above earlier ones.
     */
    private void addBikeMarkers() {
        if (!ObjectUtil.isEmpty(bikeLocs)) {
            for (int i = 0; i < bikeLocs.size(); i++) {
                BikeLoc bl = bikeLocs.get(i);
                if (ObjectUtil.isNotEmpty(bl.getLatitude()) && ObjectUtil.isNotEmpty(bl.getLongitude())) {

                    DPoint dp = AppNavigator.INSTANCE.convertGpsToAmap(Double.valueOf(bl.getLatitude()), Double.valueOf(bl.getLongitude()));
                    if (dp != null) {
                        Marker marker = createBikeMarker(i, bl.getBikeno(), dp.getLatitude(), dp.getLongitude());
                        if (markers == null) {
                            markers = new ArrayList<>();
                        }
                        markers.add(marker);
                    }
                }
            }
        }
    }

    /**
     * Each station with both coordinates gets a marker and a 100 m ring. Both are tracked so
     * clearMarkers can remove them.
     */
    private void addSiteMarkers() {
        if (!ObjectUtil.isEmpty(siteLocs)) {
            for (int i = 0; i < siteLocs.size(); i++) {
                SiteLoc site = siteLocs.get(i);
                if (ObjectUtil.isNotEmpty(site.getLatitude()) && ObjectUtil.isNotEmpty(site.getLongitude())) {

                    DPoint dp = AppNavigator.INSTANCE.convertGpsToAmap(Double.valueOf(site.getLatitude()), Double.valueOf(site.getLongitude()));
                    // A site whose conversion returns null gets no marker, as a bike does.
                    LatLng latLng = dp != null ? new LatLng(dp.getLatitude(), dp.getLongitude()) : null;
                    if (latLng != null) {
                        Marker marker = createSiteMarker(i, site, latLng);

                        if (markers == null) {
                            markers = new ArrayList<>();
                        }
                        markers.add(marker);

                        if (circles == null) {
                            circles = new ArrayList<>();
                        }
                        Circle circle = createAccuracyCircle(latLng, 100);
                        circles.add(circle);
                    }
                }
            }
        }
    }

    /**
     * Removes every tracked marker and ring from the map. Called before each redraw and in
     * onDestroy.
     */
    private void clearMarkers() {

        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove();//移除站点
            }
        }
        if (circles != null) {
            for (Circle circle : circles) {
                circle.remove();//移除站点范围
            }
        }
    }

    private boolean isNaviShowing() {
        // The panel's visibility is the only record of whether navigation is open. Back presses
        // and map taps check it.
        return layNavi.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides both the home and rental panels, then fades navigation in from alpha 0 to 1 over 250
     * ms. The start field always reads as the current location.
     */
    private void showNaviPanel() {
        layHome.setVisibility(View.GONE);
        layRent.setVisibility(View.GONE);
        layNavi.setVisibility(View.VISIBLE);
        layNavi.animate().
                alpha(1f).
                setInterpolator(new DecelerateInterpolator()).
                setDuration(250).
                start();
        tvStartLoc.setText("当前位置");
    }

    /**
     * Restores only the home panel. The alpha goes back to 0, so the next showNaviPanel fades in
     * from transparent again.
     */
    private void hideNaviPanel() {
        layHome.setVisibility(View.VISIBLE);
        layNavi.setVisibility(View.GONE);
        layNavi.animate().
                alpha(0f).
                setInterpolator(new AccelerateInterpolator()).
                setDuration(250).
                start();
    }

    private void requestCameraPermission() {
        PermissionManager.getInstance().request(HomeActivity.this, new String[]{
                        Manifest.permission.CAMERA},
                new PermissionCallback() {
                    @Override
                    public void onGranted
                            () {
                        // Camera access means a code scan follows, so the action becomes 1 before
                        // any BLE step.
                        bleAction = 1;
                        if (AppState.bleDevice != null) {
                            try {
                                requestBleUnlock();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With no bound service, only the location permission request runs.
                            // Granting it starts and binds the service but does not start the
                            // unlock itself.
                            requestLocationPermission(R.string.message_ble);

                        }
                    }

                    @Override
                    public void onDenied
                            (String permission) {

                        String message = String.format(Locale.getDefault(), getString(R.string.message_denied), permission, getString(R.string.message_camera));
                        DialogUtils.showConfirmDialog(HomeActivity.this, message, openSettingsListener);
                    }
                });

    }

    /**
     * Asks the lock for its status, sending the last fix or 0,0 if there is none. The progress
     * dialog opens even without a bound service.
     */
    private void queryLockStatus() {
        //查询锁状态
        DialogUtils.showProgress(HomeActivity.this, "查询锁状态中...");
        try {
            double lon = 0;
            double lat = 0;
            if (AppState.lastLocation != null) {
                lon = AppState.lastLocation.getLongitude();
                lat = AppState.lastLocation.getLatitude();
            }
            if (AppState.bleDevice != null) {
                AppState.bleDevice.queryLockStatus(lon, lat);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void shareApp() {
        String appName = getString(R.string.app_name);
        String message = "走路太远，坐车怕堵，那就骑" + appName + "吧。";
        // Builds a one-key share with the app name as title, a fixed promotional text and fixed
        // page and logo addresses, then opens the share UI.
        OnekeyShare share = new OnekeyShare();
        share.disableSSOWhenAuthorize();

        share.setTitle(appName);
        share.setTitleUrl("http://bike.example/publicbike/qxym/ptqx/m-index.html");
        share.setText(message);
        share.setImageUrl("http://bike.example/publicbike/qxym/ptqx/images/logo_hy.png");
        share.setUrl("http://bike.example/publicbike/qxym/ptqx/m-index.html");
        share.show(HomeActivity.this);
    }

    /**
     * Routes every button on the screen. Scan and BLE unlock both go through permission checks
     * first, the locate button needs a stored fix, and the destination field opens a search screen
     * with request code 6.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTitle:
                DialogUtils.showListDialog(this, "测试", CLEAR_OPTIONS, testDialogListener);
                break;
            case R.id.btnLeft:
                AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_PROFILE, null);
                break;
            case R.id.btnRight:
                AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_SET_FEEDBACK, null);
                break;
            case R.id.layCode:
                requestCameraPermission();
                break;
            case R.id.laySite:
                AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_STATION, null);
                break;
            case R.id.layBle:
                // Choosing the BLE button resets the action to 0, so it overrides an earlier scan
                // choice.
                bleAction = 0;
                try {
                    if (AppState.bleDevice != null) {
                        requestBleUnlock();
                    } else {
                        requestLocationPermission(R.string.message_ble);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnGoLoc://当前位置
                // Without a fix yet, the location permission request runs, which also starts the
                // BLE service.
                if (AppState.lastLocation == null) {
                    requestLocationPermission(R.string.message_location);
                } else {
                    Logger.logError("loc");
                    LatLng ll = new LatLng(AppState.lastLocation.getLatitude(), AppState.lastLocation.getLongitude());
                    // Zoom and pan are sent as two separate animations.
                    aMap.animateCamera(CameraUpdateFactory.zoomTo(mapZoom));
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(ll));
                }

                break;
            case R.id.btnGoNav:
                //显示导航页面
                showNaviPanel();
                break;
            case R.id.btnShare:
                shareApp();
                break;
            case R.id.tvAbnormal:
                AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_BIKE_FEEDBACK, null);
                break;
            case R.id.tvContinue:
                queryLockStatus();
                break;
            case R.id.tvEndLoc:
                // The chosen Tip returns under request code 6, where it is shown and navigation
                // starts at once.
                AppNavigator.INSTANCE.startActivityByIndexForResult(AppNavigator.ACTIVITY_IDX_NAVI, null, 6);
                break;
            case R.id.tvNavi:
                navigateToTip();
                //到这去
                break;
            default:
                break;
        }
    }

    /**
     * Time of the last back press that showed the exit toast, in epoch milliseconds.
     */
    private long lastBackPressTime = 0;

    /**
     * Back closes the navigation panel first. Otherwise two presses within 2000 ms finish every
     * activity. For example, presses at 0 ms and 1500 ms exit, while a second press at 2500 ms
     * only shows the toast again.
     */
    @Override
    public void onBackPressed() {
        boolean toExit = true;
        if (isNaviShowing()) {
            hideNaviPanel();
            toExit = false;
        }
        if (toExit) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                DialogUtils.showToast(this, "再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                AppNavigator.INSTANCE.finishAllActivities();
            }
        }
    }

    /**
     * Fetches balance only when no foregift amount is cached, and identity data only when none is
     * held. The replies are handled by the RGetBalance and RHasIDCheck branches of
     * onHttpResponseListener.
     */
    @Override
    protected void loadData() {
        try {
            if (DateUtils.isEmpty(MyApplication.user.getForegift())) {
                apiService.getBalance(viewId);
            }
            if (ObjectUtil.isEmpty(MyApplication.user.getIdBean())) {
                apiService.queryIdCheck(viewId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters. initData creates the handlers before anything can post to them, the views
     * exist before the map listeners touch them, and the sync task receives its dependencies from
     * the component before it executes.
     */
    @Override
    public void onCreate
            (Bundle savedInstanceState) {
        Log.e(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ui_home);
        initData();
        initViews();
        registerRegistReceiver();
        initMap(savedInstanceState);
        requestStartupPermissions();
        stationSyncTask = new StationSyncTask(this);
        getComponent().injectSyncTask(stationSyncTask);
        stationSyncTask.execute();
    }

    private void setReturnPanelVisible(boolean visible) {
        if (visible) {
            layReturn.setVisibility(View.VISIBLE);
        } else {
            layReturn.setVisibility(View.GONE);
        }
    }

    private void showLocationMarker(double lat, double lon) {
        // The marker is created once. Later fixes move it with setPosition in onLocationChanged.
        if (locationMarker == null) {
            MarkerOptions options = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.navi_map_gps_locked))
                    .anchor(0.5F, 0.5F)
                    .position(new LatLng(lat, lon));
            locationMarker = aMap.addMarker(options);
        }
    }

    /**
     * Removes and destroys any previous route overlay before drawing the new path. The camera is
     * flattened to zero tilt and traffic colouring is turned off.
     */
    private void showNaviView(int strategy, AMapNaviPath naviPath) {
        if (naviView != null) {
            naviView.removeFromMap();
            naviView.destroy();
            naviView = null;
        }
        aMap.moveCamera(CameraUpdateFactory.changeTilt(0.0F));
        naviView = new RouteOverLay(aMap, naviPath, this);
        naviView.setTrafficLine(Boolean.valueOf(false));
        naviView.addToMap();
    }

    private void initMap(Bundle bundle) {
        mapView = (MapView) findViewById(R.id.bdmapView);
        // The map view must receive the saved state through onCreate before getMap is called, and
        // its other lifecycle calls are forwarded from this activity's own.
        mapView.onCreate(bundle);
        aMap = mapView.getMap();
        aMap.setLocationSource(this);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Enabling my-location with this activity as the location source makes the map call
        // activate, which starts the location client.
        aMap.setMyLocationEnabled(true);

        // For example, a maximum zoom of 20 gives a working zoom of 19.
        mapZoom = aMap.getMaxZoomLevel() - 1;
        aMap.moveCamera(CameraUpdateFactory.zoomTo(mapZoom));

        infoWindowAdapter = new MapInfoWindowAdapter(this);
        aMap.setInfoWindowAdapter(infoWindowAdapter);

        compassSensor = new CompassSensor(this);
        // The sensor runs from here on; onPause stops it and onResume starts it again.
        compassSensor.start();

        aMap.setOnMarkerClickListener(markerClickListener);
        aMap.setOnInfoWindowClickListener(infoWindowClickListener);
        aMap.setOnMapClickListener(mapClickListener);
        aMap.setOnCameraChangeListener(cameraChangeListener);

        // This activity is the navigation listener, so a successful route arrives in
        // onCalculateRouteSuccess.
        naviManager = AMapNavi.getInstance(getApplicationContext());
        naviManager.addAMapNaviListener(HomeActivity.this);
    }

    /**
     * Called from binder threads, so it is synchronized. Each call posts one message whose object
     * is the callback payload; the what value of 1 is not read by UiHandler.
     */
    private synchronized void sendUiMessage
            (Object data) {
        Message msg = uiHandler.obtainMessage();
        msg.what = 1;
        msg.obj = data;//消息内容
        uiHandler.sendMessage(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1://扫码开锁
                Logger.logErrorTagged(TAG, "scan");
                // A cancelled or empty scan stops the BLE scan that doBleAction started before
                // opening the scanner.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Logger.logErrorTagged(TAG, "scan 1");
                    Bundle extras = data.getExtras();
                    String result = extras.getString("result");
                    // A code carrying the bike prefix holds a bike number, so the server is asked
                    // for its lock number. The RGetLockNo reply then sets the scan target. Any
                    // other code is used directly as the target.
                    if (DateUtils.containsBikePrefix(result)) {//普通二维码
                        DialogUtils.showProgressIfAlive(HomeActivity.this, R.string.query_lock_no);
                        try {
                            apiService.getLockNo(viewId, DateUtils.stripBikePrefix(result));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // This path follows doBleAction's scan branch, which runs only while a
                            // service is bound.
                            AppState.bleDevice.setScanTarget(result);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        AppNavigator.INSTANCE.showBleDialogSimple(HomeActivity.this, cancelListener);
                    }
                } else {
                    Logger.logErrorTagged(TAG, "scan 2");
                    stopBleScan();
                }
                break;
            case 5:
                // Retries the unlock only after the user has switched Bluetooth on.
                if (resultCode == Activity.RESULT_OK) {
                    if (AppState.bleDevice != null) {
                        try {
                            requestBleUnlock();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 6://选取目的地
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The picked place arrives as a parcelable Tip under the key "tip". It
                        // fills the destination field before navigation starts.
                        selectedTip = (Tip) data.getExtras().getParcelable("tip");
                        tvEndLoc.setText(selectedTip.getName());
                        //开始导航
                        navigateToTip();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hands the destination name and point to an external navigation app. With nothing chosen, a
     * prompt to enter a destination appears.
     */
    private void navigateToTip() {
        if (selectedTip != null) {
            IntentUtils.openMapNavigation(this, selectedTip.getName(), selectedTip.getPoint());
        } else {
            DialogUtils.showToastRes(this, R.string.input_end);
        }
    }

    @Subscribe
    public void onBleCallbackListener(EventRelayHost.Payload event) {
        // Dispatches on the type of object sent by sendUiMessage. A Boolean is a link change, and
        // false hides the return panel. ViewState carries the numeric states set in bleCallback.
        Object o = event.value;
        if (o instanceof Boolean) {
            if (!(Boolean) o) {
                // A dropped link hides the return panel; a new link leaves it as it is.
                hideLoadingPanelOnly();
            }
            tvContinue.setEnabled(AppState.bleConnected);
        } else if (o instanceof ViewState) {
            ViewState state = (ViewState) o;
            if (state.isScanRunning()) {
                showBleScanRunning();
            } else if (state.isConnectStart()) {
                showBleConnectStart();
            } else if (state.isScanStopped()) {
                hideLoadingPanel();
            } else if (state.isConnecting()) {
                showBleConnecting(state.getText());
            } else if (state.isReturnReady()) {
                showReturnPanel();
            } else if (state.isInitStatus()) {
                refreshInitStatus();
            } else if (state.isRestoreState()) {
                // The rental type and order type are reloaded from the stored user row before the
                // panels are redrawn, so the view follows what was last saved.
                UserModel model = userModelDao.findByAccountId(MyApplication.user.getAccountid());
                if (model != null) {
                    MyApplication.bType = model.bType;
                    MyApplication.oType = model.oType;
                }
                updateRentState();
            } else if (state.isStatusReset()) {
                resetRentState();
            } else if (state.isReturnBike()) {
                onBikeReturned();
            } else if (state.isRecordSuccess()) {
                onRecordBikeSuccess();
            } else if (state.isRecordError()) {
                onRecordBikeError();
            }
        } else if (o instanceof BleBikeInfo) {
            BleBikeInfo bikeInfo = (BleBikeInfo) o;
            // The version is kept so a later doBleAction can choose the long-connect path.
            bikeVersion = bikeInfo.getVersion();
            doUnlock(bikeInfo.getVersion(), bikeInfo.getBikeNo(), bikeInfo.getKeySerial());
        } else if (o instanceof ResultCode) {
            // Only an OK reply counts as an unlock. Other reply codes are ignored here.
            if (((ResultCode) o).isOk()) {
                onBikeUnlocked();
            }
        } else if (o instanceof ApiResult) {
            ApiResult result = (ApiResult) o;
            DialogUtils.showToast(HomeActivity.this, result.getMessage());
            if (result.isSuccess()) {
                isUnlockedNewIntent = false;
                DialogUtils.showToast(HomeActivity.this, result.getMessage());
                onBikeLocked();
            }
        }
    }

    /**
     * Handles only intents carrying the boolean "Crop" extra. Type 1 shows a scan count,
     * defaulting to 1. Types 2 and 3 read "bikeId" from the JSON extra and set the rental type to
     * 0 or 1, and malformed JSON is ignored. Any other intent clears isNewIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent");
        if (intent.getBooleanExtra("Crop", false)) {
            isNewIntent = true;
            String type = intent.getStringExtra("type");
            if ("1".equals(type)) {
                showScanResult(intent.getIntExtra("size", 1));
            } else if ("2".equals(type)) {
                String extra = intent.getStringExtra("extra");

                Log.e(TAG, "onNewIntent type: " + type + " extra:" + extra);
                try {
                    JSONObject obj = new JSONObject(extra);

                    Log.e(TAG, "#$#$#$还车成功");

                    // Keeps the following onResume from asking for a status that could replace the
                    // state set from this intent.
                    isUnlockedNewIntent = true;

                    MyApplication.bikeCode = obj.optString("bikeId");
                    MyApplication.bType = 0;
                    updateRentState();
                } catch (JSONException e) {

                }
            } else if ("3".equals(type)) {
                String extra = intent.getStringExtra("extra");
                Log.e(TAG, "onNewIntent type: " + type + " extra:" + extra);
                try {
                    JSONObject obj = new JSONObject(extra);

                    Log.e(TAG, "#$#$#$租车成功");

                    isUnlockedNewIntent = true;

                    MyApplication.bikeCode = obj.optString("bikeId");
                    MyApplication.bType = 1;
                    updateRentState();
                } catch (JSONException e) {

                }

            }
        } else {
            isNewIntent = false;
        }

    }

    /**
     * Dialogs are closed before super.onPause. The compass releases the marker. isFirstLocation is
     * reset so the next resume centres the map again, and the return panel is hidden.
     */
    @Override

    protected void onPause
            () {
        Log.e(TAG, "onPause");
        DialogUtils.dismissAlertDialog();
        DialogUtils.dismissProgress();
        super.onPause();

        if (compassSensor != null) {
            compassSensor.stop();
            compassSensor.setMarker(null);
        }
        mapView.onPause();
        isHidden = true;
        isFirstLocation = false;
        setReturnPanelVisible(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "notifyPermissionsChange");
        // Permission results are forwarded to PermissionManager, which calls the matching
        // PermissionCallback.
        PermissionManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Binds the BLE service when none is bound and coarse location is granted; without that
     * permission it marks the screen initialized. Unless a push intent just set the state, an
     * initialized screen asks for the rental status, from the bound service if there is one and
     * from the server otherwise.
     */
    @Override

    protected void onResume
            () {
        super.onResume();
        Log.e(TAG, "onResume");
        mapView.onResume();
        if (compassSensor != null) {
            compassSensor.start();
        }
        setReturnPanelVisible(false);
        isHidden = false;
        if (AppState.bleDevice == null) {
            if (PermissionManager.getInstance().hasPermission(HomeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                startBleService();
            } else {
                isInitialized.set(true);
            }
        }
        Log.e(TAG, "isUP:" + isUnlockedNewIntent + "&isNewIntent:" + isNewIntent + "&init:" + isInitialized.get());
        if (!isUnlockedNewIntent && !isNewIntent) {//不是newIntent以及不是开锁、还车后的界面重设置恢复
            if (isInitialized.get()) {
                //初始化状态
                Log.i(TAG, "#$#$#$取租车状态");
                if (AppState.bleDevice != null) {
                    try {
                        AppState.bleDevice.requestStatus();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        apiService.getUserTradeStatus(viewId, MyApplication.bType, MyApplication.bikeCode, MyApplication.lastTradeTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Only the first resume after a push intent is skipped. isUnlockedNewIntent stays set
        // until a reset or a lock event clears it.
        isNewIntent = false;
    }

    @Override

    protected void onSaveInstanceState
            (Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view keeps its own state in the same bundle that later reaches initMap.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Fills the BLE dialog's tip with the connecting text for the given bike number.
     */
    public void showBleConnecting
            (String bikeNo) {
        String connectingText = getString(R.string.ble_scan_connect, bikeNo);
        AppNavigator.INSTANCE.updateBleTip(HomeActivity.this, connectingText);
    }

    public void showBleConnectStart
            () {
        String connectStartText = getString(R.string.ble_scan_connect_start);
        AppNavigator.INSTANCE.updateBleTip(HomeActivity.this, connectStartText);
    }

    public void showReturnPanel
            () {
        setReturnPanelVisible(true);
    }

    public void showBleScanRunning
            () {
        String runningText = getString(R.string.ble_scan_run);
        AppNavigator.INSTANCE.updateBleTip(HomeActivity.this, runningText);
    }

    /**
     * Marks the rental as started without return buttons (bType 1). The rent time is set after
     * startUsingTimer because that call fills in beginTime when none is stored.
     */
    public void onBikeUnlocked
            () {
        DialogUtils.dismissProgress();

        DialogUtils.showToast(HomeActivity.this, "自行车开锁成功");
        bleAction = 0;
        MyApplication.oType = 1;
        MyApplication.bType = 1;


        layRent.setVisibility(View.VISIBLE);
        layHome.setVisibility(View.GONE);


        tvBikeNo.setText(MyApplication.bikeCode);
        startUsingTimer();//开始计时
        tvRentTime.setText(DateUtils.formatDateTime(MyApplication.beginTime));
    }

    /**
     * Clears both types. stopUsingTimer zeroes beginTime and the counted seconds, so the next
     * rental starts fresh.
     */
    public void onBikeLocked
            () {
        MyApplication.oType = 0;
        MyApplication.bType = 0;

        layRent.setVisibility(View.GONE);
        layHome.setVisibility(View.VISIBLE);

        stopUsingTimer();
    }

    public void onBikeReturned
            () {
        Logger.logDebug(TAG, "returnBike");
        setReturnPanelVisible(true);
    }

    public void onRecordBikeError
            () {
        Logger.logDebug(TAG, "recordBikeError");
        setReturnPanelVisible(false);
        AppNavigator.INSTANCE.showToast("上传交易失败", new Object[0]);
    }

    public void onRecordBikeSuccess
            () {
        // A successful upload is confirmed by fetching the new trade status, which redraws the
        // panels.
        Logger.logDebug(TAG, "recordBikeSuccess hidden:" + isHidden);
        setReturnPanelVisible(false);
        try {
            apiService.getUserTradeStatus(viewId, MyApplication.bType, MyApplication.bikeCode, MyApplication.lastTradeTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void hideLoadingPanel(
    ) {
        setReturnPanelVisible(false);

    }

    public void hideLoadingPanelOnly
            () {
        setReturnPanelVisible(false);

    }

    /**
     * bType 1 shows the rental panel without return buttons, 2 shows it with them, and any other
     * value shows the home panel and wires its three action buttons. As in onBikeUnlocked, the
     * rent time is read after the timer has set beginTime.
     */
    public void updateRentState() {
        if (MyApplication.bType == 1
                || MyApplication.bType == 2) {

            layRent.setVisibility(View.VISIBLE);
            layHome.setVisibility(View.GONE);

            tvBikeNo.setText(MyApplication.bikeCode);
            startUsingTimer();//开始计时
            tvRentTime.setText(DateUtils.formatDateTime(MyApplication.beginTime));
            if (MyApplication.bType == 1) {
                hideReturnButtons();
            } else {
                showReturnButtons();
            }
        } else {
            layRent.setVisibility(View.GONE);
            layHome.setVisibility(View.VISIBLE);

            stopUsingTimer();
            layCode.setOnClickListener(this);
            laySite.setOnClickListener(this);
            layBle.setOnClickListener(this);
        }

    }


    /**
     * The account id is sent only when a service is bound and the user has a non-empty account id.
     */
    private void sendUserIdToBle() {
        if (AppState.bleDevice != null &&
                ObjectUtil.isNotEmpty(MyApplication.user) &&
                !StringUtils.isEmpty(MyApplication.user.getAccountid())) {
            try {
                AppState.bleDevice.setUserId(MyApplication.user.getAccountid());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The bound service first receives the rental type and lock number, then the user id. During a
     * rental, the BLE action then starts again.
     */
    private void onTradeStatusReceived() {
        isInitialized.set(true);
        syncTradeStateToBle();
        sendUserIdToBle();
        if (MyApplication.bType == 1
                || MyApplication.bType == 2) {
            if (AppState.bleDevice != null) {
                try {
                    requestBleUnlock();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replies tagged with another screen's viewId are dropped. Untagged objects pass through.
     * Request codes separate replies of the same type: 207 is the trade-status query, 206 and 202
     * end an unlock attempt, and 501 to 503 are the test clears.
     */
    @Subscribe
    public void onHttpResponseListener
            (EventRelayHost.Box b) {
        Object o = b.value;
        if (o instanceof RData) {
            if (((RData) o).getViewId() != viewId) {
                return;
            }
        }
        if (o instanceof RetData) {
            RetData data = (RetData) o;
            // A result of 0 is success. Only the listed request codes produce visible feedback.
            if (data.getResult() == 0) {
                if (data.getReqCode() == 106) {
                    hasBeenReturned = true;
                } else if (data.getReqCode() == 501) {
                    DialogUtils.showToast(HomeActivity.this, "余额等清除成功");
                } else if (data.getReqCode() == 502) {
                    DialogUtils.showToast(HomeActivity.this, "认证清除成功");
                } else if (data.getReqCode() == 503) {
                    DialogUtils.showToast(HomeActivity.this, "解除绑定清除成功");
                }
            } else {
                // The error text comes from the message provider using the result code. A failed
                // status query (207) still redraws the panels from the current cached type, so the
                // screen does not stay blank.
                String msg = messageProvider.getErrorMessage(data.getResult());
                if (data.getReqCode() == 207) {
                    isInitialized.set(true);
                    updateRentState();
                } else if (data.getReqCode() == 206) {
                    DialogUtils.dismissProgress();
                    DialogUtils.showAutoTipDialogDefault(this, msg);
                    stopBleScan();
                } else {
                    DialogUtils.showToast(HomeActivity.this, msg);
                }
            }

        }
        if (o instanceof RStringData) {
            RStringData data = (RStringData) o;
            String msg = messageProvider.getErrorMessage(data.getResult());
            // The 202 reply carries the foregift amount. Showing its tip and, after dismissal, the
            // deposit prompt ends the unlock attempt, so the scan stops.
            if (data.getReqCode() == 202) {
                forgift = data.getInfo();
                DialogUtils.dismissProgress();
                DialogUtils.showAutoTipDialog(this, msg, forgiftDismissListener);
                //蓝牙关闭
                stopBleScan();
            }
        } else if (o instanceof RGetBalance) {
            AccountBalance info = ((RGetBalance) o).getInfo();
            // Copies every balance field onto the shared user object so other screens read the
            // same values.
            MyApplication.user.setBalance(info.getBalance());
            MyApplication.user.setForegift(info.getForegift());
            MyApplication.user.setDiscount(info.getDiscount());
            MyApplication.user.setVoucher(info.getVoucher());
            MyApplication.user.setPackageInfo(info.getPackageinfo());
        } else if (o instanceof RHasIDCheck) {
            RHasIDCheck resp = (RHasIDCheck) o;
            MyApplication.user.setIdBean(resp.getInfo());
        } else if (o instanceof RGetLockNo) {
            DialogUtils.dismissProgress();
            // The lock number becomes the scan target for the scan already running, and the simple
            // BLE dialog then shows progress.
            String lockNo = ((RGetLockNo) o).getInfo();
            try {
                AppState.bleDevice.setScanTarget(lockNo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            AppNavigator.INSTANCE.showBleDialogSimple(HomeActivity.this, cancelListener);
        } else if (o instanceof RGetUserTradeStatus) {
            UserTradeStatus info = ((RGetUserTradeStatus) o).getInfo();
            // A null local time becomes an empty string so compareTo below cannot fail.
            if (MyApplication.lastTradeTime == null) {
                MyApplication.lastTradeTime = "";
            }
            // The server state is taken in full when its trade time is empty or sorts after the
            // stored one. The comparison is plain string order, so times must share a fixed-width
            // format. For example, against a stored empty string, any non-empty server time counts
            // as newer.
            if (info != null &&
                    (DateUtils.isEmpty(info.getLastTradeTime())
                            || info.getLastTradeTime().
                            compareTo(MyApplication.lastTradeTime) > 0)) {
                if (info.getUserTradeStatus() == 1 ||
                        info.getUserTradeStatus() == 2) {
                    if (DateUtils.isNotEmpty(info.getBikeNo())) {
                        MyApplication.bikeCode = info.getBikeNo();
                    }
                    if (DateUtils.isNotEmpty(info.getLockNo())) {
                        MyApplication.lockNo = info.getLockNo();
                    }
                    MyApplication.bType = info.getUserTradeStatus();
                    // Only newer data reseeds the elapsed seconds, and a missing usingTime counts
                    // as 0.
                    usingSeconds = Long.valueOf(info.getUsingTime() != null ? info.getUsingTime() : "0");
                } else {
                    MyApplication.bikeCode = "";
                    MyApplication.lockNo = "";
                    MyApplication.bType = info.getUserTradeStatus();
                }
                MyApplication.lastTradeTime = info.getLastTradeTime();
            } else if (info != null && (info.getUserTradeStatus() == 1 || info.getUserTradeStatus() == 2)) {
                MyApplication.bType = info.getUserTradeStatus();
                if (DateUtils.isNotEmpty(info.getBikeNo())) {
                    MyApplication.bikeCode = info.getBikeNo();
                }
                if (DateUtils.isNotEmpty(info.getLockNo())) {
                    MyApplication.lockNo = info.getLockNo();
                }
                MyApplication.lastTradeTime = info.getLastTradeTime();
            }
            Log.e(TAG, "^*^*^*^*" + MyApplication.bType);
            updateRentState();
            // The merged rental state is saved to the user's row, so onRestoreState and onDestroy
            // read the same values.
            UserModel model = userModelDao.findByAccountId(MyApplication.user.getAccountid());
            if (model != null) {
                model.bType = MyApplication.bType;
                model.oType = MyApplication.oType;
                model.bikeCode = MyApplication.bikeCode;
                model.lockNo = MyApplication.lockNo;
                model.lastTradeTime = MyApplication.lastTradeTime;
                model.beginTime = String.valueOf(MyApplication.beginTime);

                userModelDao.update(model);
            }

            // Pushes the fresh bType and lockNo to the BLE service and, during a rental, starts the
            // BLE action again.
            onTradeStatusReceived();
        } else if (o instanceof RBikeList) {
            // Old markers are removed before anything is drawn, so an empty reply clears the map.
            RBikeList.InfoBean info = ((RBikeList) o).getInfo();
            //显示车辆
            clearMarkers();
            if (ObjectUtil.isNotEmpty(info)) {
                if (!ObjectUtil.isEmpty(info.getBikeList())) {
                    bikeLocs = info.getBikeList();
                    addBikeMarkers();
                }
                if (!ObjectUtil.isEmpty(info.getSiteList())) {
                    siteLocs = info.getSiteList();
                    addSiteMarkers();
                }
            }

        } else if (o instanceof RRent) {//开锁
            RRent resp = (RRent) o;
            // 502 means another user has rented the bike. Any other result is taken as approval
            // and the lock is told to open.
            if (resp.getResult() == 502) {
                DialogUtils.showAutoTipDialogDefault(this, "已被其它用户租借，请选择其他车辆");
            } else {
                rent = resp.getRent();
                MyApplication.bikeCode = pendingBikeNo;
                // 开锁请求反馈
                try {
                    // The keys from the server open the lock. The lock's answer returns through
                    // onCmdReply or onCmdError.
                    AppState.bleDevice.openLock(MyApplication.user.getAccountid(),
                            rent.getServerTime(), rent.getKeys(), rent.getEncryptionKey());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        } else if (o instanceof ErrorData) {
            ErrorData data = (ErrorData) o;
            // Error replies for the status query, foregift and unlock requests are handled the
            // same way as failed RetData results. Other errors only show a toast.
            if (data.getReqCode() == 207) {
                isInitialized.set(true);
                updateRentState();
            } else if (data.getReqCode() == 202) {
                DialogUtils.dismissProgress();
                DialogUtils.showToast(HomeActivity.this, data.getInfo());
                //蓝牙关闭
                stopBleScan();
            } else if (data.getReqCode() == 206) {
                DialogUtils.dismissProgress();
                DialogUtils.showAutoTipDialogDefault(this, data.getInfo());
                stopBleScan();
            } else {
                DialogUtils.showToast(HomeActivity.this, data.getInfo());
            }
        }
    }

    /**
     * Pushes the current rental type and lock number to the bound service. With no service,
     * nothing is sent.
     */
    private void syncTradeStateToBle() {
        try {
            if (AppState.bleDevice != null) {
                AppState.bleDevice.syncTradeState(MyApplication.bType, MyApplication.lockNo);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The radius is in metres. Every ring shares the same semi-transparent colours.
     */
    private Circle createAccuracyCircle(LatLng latlng, double accuracy) {
        CircleOptions options = new CircleOptions();

        options.strokeWidth(1.0F);
        options.strokeColor(STROKE_COLOR);
        options.fillColor(FILL_COLOR);
        options.center(latlng);

        options.radius(accuracy);

        return aMap.addCircle(options);
    }

    /**
     * The SiteLoc attached to the marker lets the info-window listener recognise stations. The
     * snippet shows the station's bike count, and the list index is the z-index.
     */
    private Marker createSiteMarker(int i, SiteLoc site, LatLng latLng) {
        MarkerOptions options = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.site_gps))
                .position(latLng)
                .zIndex((float) i).title("到这里去")
                .snippet(getString(R.string.bike_num, Integer.valueOf(site.getBikeNum())))
                .visible(true);
        Marker marker = aMap.addMarker(options);
        marker.setObject(site);
        return marker;
    }

    /**
     * Bike markers carry no attached object, so their info-window clicks bring no station options.
     */
    private Marker createBikeMarker(int i, String bikeNo, double lat, double lon) {
        MarkerOptions options = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bike_gps))
                .position(new LatLng(lat, lon))
                .zIndex((float) i).snippet(getString(R.string.bike_no, bikeNo))
                .visible(true);
        return aMap.addMarker(options);
    }

    /**
     * Only error-free fixes are used, and only while the map is the location source. Each fix is
     * stored in AppState and sent to the BLE service even when the screen is hidden.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (locationChangedListener != null
                && aMapLocation != null
                && aMapLocation.getErrorCode() == 0
                && mapView != null) {
            AppState.lastLocation = aMapLocation;


            Logger.logDebug("MapLocation", "MyLocation: " + aMapLocation.getLongitude() + "&&" + aMapLocation.getLatitude() + "&&" + aMapLocation.getAccuracy());
            reportLocationToBle(AppState.lastLocation.getLatitude(), AppState.lastLocation.getLongitude());

            Logger.logDebug("MapLocation", "isHidden:" + isHidden + " isFirstLoc:" + isFirstLocation);
            if (!isHidden) {
                LatLng ll = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());//对应的经纬度
                // The first fix after a resume centres and zooms the map, creates the accuracy
                // ring and marker if missing, and hands the marker to the compass. Later fixes
                // only move them.
                if (!isFirstLocation) {
                    isFirstLocation = true;
                    aMap.animateCamera(CameraUpdateFactory.zoomTo(mapZoom));
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(ll));
                    if (accuracyCircle == null) {
                        accuracyCircle = createAccuracyCircle(ll, aMapLocation.getAccuracy());
                    }
                    showLocationMarker(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    compassSensor.setMarker(locationMarker);
                } else {
                    if (accuracyCircle != null) {
                        accuracyCircle.setCenter(ll);
                        accuracyCircle.setRadius((double) aMapLocation.getAccuracy());
                    }
                    locationMarker.setPosition(ll);
                }
            }
        }
    }


    /**
     * Installs the display handler for message 101 from the rental timer. It writes hours, minutes
     * or seconds with their unit labels. For example, 45 s shows "45 秒", 125 s shows "2 分", and
     * 3661 s shows "1 小时" and "1 分", since 3661 % 3600 / 60 = 1.
     */
    private void initUiHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 101:
                            String hours = "";
                            String hourUnit = "";

                            String timeUnit = "秒";

                            //统计时间
                            String target = "" + usingSeconds;
                            if (usingSeconds > 59) {
                                timeUnit = "分";
                                if (usingSeconds > 3599) {
                                    hourUnit = "小时";
                                    hours = usingSeconds / 3600 + "";
                                    long mins = usingSeconds % 3600 / 60;
                                    target = mins + "";
                                } else {
                                    long result = usingSeconds / 60;
                                    target = result + "";
                                }
                            }

                            tvDistanceHour.setText(hours);
                            tvTimeUnitHour.setText(hourUnit);

                            tvDistance.setText(target);
                            tvTimeUnit.setText(timeUnit);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * setExiting(true) is sent before the callback is removed. The shared interface is then nulled
     * so other code treats the service as gone, and finally the binding is released.
     */
    private void unbindBle() {
        try {
            if (AppState.bleDevice != null) {
                AppState.bleDevice.setExiting(true);
                AppState.bleDevice.unregisterCallback(bleCallback);
                AppState.bleDevice = null;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (bleConnection != null) {
            unbindService(bleConnection);
        }
    }

    /**
     * Clears the initialized flag, login request, last fix, trade time, rental start and user
     * data, so a later session starts without them.
     */
    private void clearUserSession() {
        isInitialized.set(false);
        AppState.loginRequest = "";
        AppState.lastLocation = null;

        MyApplication.lastTradeTime = "";
        MyApplication.beginTime = 0;
        MyApplication.user.clear();
    }

    /**
     * BLE is unbound first so no more callbacks arrive. The timer is cancelled before the handler
     * is nulled, because the timer task posts to it. Rental state is saved while the user's
     * account id still exists, since clearUserSession wipes it afterwards.
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        unbindBle();
        compassSensor = null;
        ReceiverRegistry.unregister(this, registReceiver);
        DialogUtils.dismissProgress();
        cancelStationSyncTask();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeMessages(0);
        handler.removeMessages(101);
        handler = null;

        UserModel model = userModelDao.findByAccountId(MyApplication.user.getAccountid());
        if (model != null) {
            model.bType = MyApplication.bType;
            model.oType = MyApplication.oType;
            model.bikeCode = MyApplication.bikeCode;
            model.lockNo = MyApplication.lockNo;
            model.lastTradeTime = MyApplication.lastTradeTime;
            model.beginTime = String.valueOf(MyApplication.beginTime);
            userModelDao.update(model);
        }

        clearMarkers();
        mapView.onDestroy();
        mapView = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }

        clearUserSession();
        super.onDestroy();

    }

    /**
     * Closes the confirm and BLE dialogs. The BLE timeout is stopped only while the BLE dialog is
     * showing.
     */
    @Override
    protected void onStop() {
        Log.e(TAG, "onStop");
        DialogUtils.dismissConfirmDialog();
        if (AppState.bleDevice != null) {
            try {
                if (AppNavigator.INSTANCE.isBleDialogShowing()) {
                    AppState.bleDevice.stopTimeout();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        AppNavigator.INSTANCE.dismissBleDialog();
        super.onStop();
    }


    private void showCenterMarker(double latitude, double longitude) {
        // Only one centre marker exists at a time; the old one is removed and destroyed before the
        // new one is added.
        if (centerMarker != null) {
            centerMarker.remove();
            centerMarker.destroy();
            centerMarker = null;
        }
        MarkerOptions options = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.center_point))
                .anchor(0.5F, 0.5F)
                .position(new LatLng(latitude, longitude));
        centerMarker = aMap.addMarker(options);

    }

    private AMapLocationClientOption createLocationOption() {
        // High-accuracy mode with GPS preferred, used by activate for the map's location client.
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setGpsFirst(true);
        return mLocationOption;
    }


    //开启计时
    private void startUsingTimer() {
        // A running timer is cancelled, but the field stays set. A restart therefore recomputes
        // usingSeconds from beginTime and ignores any value the server seeded.
        if (timer != null) {
            timer.cancel();

        }
        // A zero beginTime means no start has been recorded, so now becomes the start.
        if (MyApplication.beginTime == 0) {
            MyApplication.beginTime = System.currentTimeMillis();
        }
        // A positive usingSeconds with no running timer means the server supplied the elapsed
        // time, so beginTime is set that far before now. For example, 300 s puts beginTime
        // 300000 ms into the past. Otherwise the elapsed time is derived from beginTime.
        if (usingSeconds > 0 && timer == null) {
            MyApplication.beginTime = System.currentTimeMillis() - usingSeconds * 1000;
        } else {
            usingSeconds = (System.currentTimeMillis() - MyApplication.beginTime) / 1000;
        }
        // A beginTime later than now would give negative seconds, so the count starts at 0
        // instead.
        if (usingSeconds < 0) {
            usingSeconds = 0;
        }
        // The first tick runs at once, then one runs every 1000 ms. Each tick adds a second on the
        // timer thread and sends 101 to the display handler.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                usingSeconds++;
                Message msg = new Message();
                msg.what = 101;
                handler.sendMessage(msg);
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * Cancels counting and zeroes both the start time and the seconds.
     */
    private void stopUsingTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        MyApplication.beginTime = 0;
        usingSeconds = 0;

    }


    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // The map calls this after my-location is enabled. The client is created only once, and it
        // reports every fix to onLocationChanged.
        this.locationChangedListener = onLocationChangedListener;
        if (locationClient == null) {
            //初始化定位
            locationClient = new AMapLocationClient(this);

            //设置定位回调监听
            AMapLocationClientOption option = createLocationOption();
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(this);
            //启动定位
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {

        // Stops and destroys the client so a later activate builds a new one.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onCalculateRouteSuccess() {
        // Draws the calculated path as a route overlay on the map.
        showNaviView(-1, naviManager.getNaviPath());
    }

    /**
     * 蓝牙开锁
     */
    public void doUnlock(String version, String bikeNo, String keySerial) {
        Log.e(TAG, "---#$#$#$$#$ doCMD41");
        // Both the bike number and the key serial are required. If either is empty, the BLE link
        // is dropped instead of renting.
        if (DateUtils.isEmpty(bikeNo) || DateUtils.isEmpty(keySerial)) {
            disconnectBle();//终止蓝牙
        } else {
            AppNavigator.INSTANCE.dismissBleDialog();
            DialogUtils.showProgress(HomeActivity.this, "正在开锁，请稍侯...");
            // The rent request carries the current time as whole Unix seconds. The reply is
            // handled in the RRent branch.
            int nowTime = (int) (System.currentTimeMillis() / 1000);
            try {
                // Set before the request so the reply can store this bike number.
                pendingBikeNo = bikeNo;
                apiService.rentBike(viewId, version, bikeNo, keySerial, nowTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Coarse location and storage are needed to start the BLE service. The resource id names the
     * feature in the denial message.
     */
    private void requestLocationPermission(@StringRes final int id) {
        PermissionManager.getInstance().request(HomeActivity.this, new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionCallback() {
                    @Override
                    public void onGranted
                            () {
                        startBleService();
                    }

                    @Override
                    public void onDenied
                            (String permission) {

                        String message = String.format(Locale.getDefault(), getString(R.string.message_denied), permission, getString(id));
                        DialogUtils.showConfirmDialog(HomeActivity.this, message, openSettingsListener);
                    }
                });
    }

    /**
     * Sends each accepted fix to the bound service. Without a service, nothing is sent.
     */
    private void reportLocationToBle(double latitude, double longitude) {
        if (AppState.bleDevice != null) {
            try {
                AppState.bleDevice.updateLocation(latitude, longitude);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the return panel and shows the scan count from a type 1 push intent.
     */
    public void showScanResult(int size) {
        setReturnPanelVisible(false);
        AppNavigator.INSTANCE.showBleSize(HomeActivity.this, size);
    }


    /**
     * Registers this device only once a push client id is known. Language, app version, model and
     * OS version are sent as one JSON string.
     */
    public void reportDeviceInfo() {
        if (!DateUtils.isEmpty(AppState.pushClientId)) {

            String language = DeviceInfo.getLanguage();
            String appVersion = DeviceInfo.getAppVersionName(this);
            String hardware = DeviceInfo.getModel();
            String software = DeviceInfo.getOsVersion();

            try {
                JSONObject mJSONObject = new JSONObject();
                mJSONObject.put("language", language);
                mJSONObject.put("appVersion", appVersion);
                mJSONObject.put("hardware", hardware);
                mJSONObject.put("software", software);
                apiService.registerDevice(viewId, AppState.pushClientId, mJSONObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the shared BLE interface in AppState in step with this binding.
     */
    private class BleServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.logDebug(TAG, "onServiceConnected");
            try {
                AppState.bleDevice = BleServiceInterface.Stub.asInterface(service);
                // The callback is registered before requestStatus, so the status answer already
                // reaches this activity. setExiting(false) undoes the flag that unbindBle set.
                AppState.bleDevice.registerCallback(bleCallback);
                AppState.bleDevice.setExiting(false);
                AppState.bleDevice.requestStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The trade status reply hands the bound service the user and the ride.
            refreshInitStatus();
        }

        @Override
        public void onServiceDisconnected(ComponentName name
        ) {
            Logger.logDebug(TAG, "onServiceDisconnected");
            try {
                // Called when the service goes away without an unbind. The callback is removed and
                // the shared interface nulled, so other code treats BLE as unavailable.
                if (AppState.bleDevice != null) {
                    AppState.bleDevice.unregisterCallback(bleCallback);
                    AppState.bleDevice = null;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
