package com.dallevan.dc.util;

import com.amap.api.location.AMapLocation;

public class AppState {
    public static boolean loggedIn = false;
    public static boolean locating = false;
    public static String userName = "";
    public static com.galtavia.smartlocker.ble.aidl.BleServiceInterface bleDevice = null;

    public static AMapLocation lastLocation = null;
    public static String currentAddress = "";
    public static String lastAddress = null;

}
