/*
 * Declares the commands a client sends to the BLE service, in AIDL form with no proxy or
 * marshalling. The service subclasses Stub and hands itself out as the binder; a client turns that
 * binder back into this interface with asInterface.
 */
package com.galtavia.smartlocker.ble.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 蓝牙服务接口（AIDL 约定）：客户端通过它控制扫描、连接与开锁。
 * 服务与客户端在同一进程，Stub 直接返回本地对象，不做跨进程编组。
 */
public interface BleServiceInterface extends IInterface {

    void registerCallback(BleCallback callback) throws RemoteException;

    void unregisterCallback(BleCallback callback) throws RemoteException;

    boolean isBluetoothEnabled() throws RemoteException;

    void startScan() throws RemoteException;

    void stopScan() throws RemoteException;

    void startTimeout() throws RemoteException;

    void stopTimeout() throws RemoteException;

    void disconnect() throws RemoteException;

    void setScanTarget(String target) throws RemoteException;

    void startLongConnect() throws RemoteException;

    void requestStatus() throws RemoteException;

    /**
     * Takes longitude first, unlike updateLocation, which takes latitude first.
     */
    void queryLockStatus(double lon, double lat) throws RemoteException;

    void setUserId(String userId) throws RemoteException;

    /**
     * Same parameter list as BikeController.sendOrderInfo.
     */
    void openLock(String accountId, int serverTime, String keys, int encryptionKey) throws RemoteException;

    void syncTradeState(int type, String lockNo) throws RemoteException;

    void setExiting(boolean exiting) throws RemoteException;

    void updateLocation(double lat, double lng) throws RemoteException;

    void notifyCarReturned() throws RemoteException;

    abstract class Stub extends Binder implements BleServiceInterface {
        private static final String DESCRIPTOR = "com.galtavia.smartlocker.ble.aidl.BleServiceInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BleServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns null for a binder from another process or one attached under another
            // descriptor, since no proxy exists; the cast relies on the local object implementing
            // this interface.
            return (BleServiceInterface) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
