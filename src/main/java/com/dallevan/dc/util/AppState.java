/*
 * Holds process-wide mutable state as public static fields with no synchronization. Any class may
 * read or overwrite these fields, and they reset only when the process restarts.
 */
package com.dallevan.dc.util;

import com.amap.api.location.AMapLocation;

public class AppState {
    public static boolean bleConnected = false;
    public static boolean bleSupported = false;
    public static String lockAddress = "";
    public static com.galtavia.smartlocker.ble.aidl.BleServiceInterface bleDevice = null;

    public static AMapLocation lastLocation = null;
    public static String loginRequest = "";
    public static String pushClientId = null;

}
