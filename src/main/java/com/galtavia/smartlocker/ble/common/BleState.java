/*
 * Keeps the BLE layer's shared state in plain mutable statics, so every user shares one copy for
 * the life of the process; only lock and condition coordinate threads.
 */
package com.galtavia.smartlocker.ble.common;

import com.dallevan.dc.base.model.UserModel;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * State the BLE service shares with its scanner, dispatcher and uploader, all in statics.
 */
public class BleState {
    /** Key of the station beacon seen since the last scan started. */
    public static String stationMac = "";
    /** Lock number of the rented bike (syncTradeState). */
    public static String lockNo = "";
    public static String installationId = "";

    public static boolean isLockBike;
    public static boolean isTypeTwo;
    public static boolean isPaired;
    public static boolean isConnected;
    public static boolean isSwitched;
    public static boolean isRunning;
    public static boolean rentFlag;
    public static boolean rentActive;

    /** The phone's last position (updateLocation), 0 when there is none. */
    public static double latitude;
    public static double longitude;

    /** The uploader waits on condition after sending a record back to the lock. */
    public static final ReentrantLock lock = new ReentrantLock();
    /**
     * Starts null; a Condition must be assigned, for example from lock.newCondition(), before
     * anyone awaits it, and await and signal both require holding lock.
     */
    public static Condition condition;

    public static UserModel currentUser;
}
