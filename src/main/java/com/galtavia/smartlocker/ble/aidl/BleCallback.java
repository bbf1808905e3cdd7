/*
 * Declares the notifications the BLE service sends to its clients, in AIDL interface form but with
 * no proxy. A client subclasses Stub, whose constructor attaches the object to itself under
 * DESCRIPTOR, and asInterface returns that same local object.
 */
package com.galtavia.smartlocker.ble.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 蓝牙服务回调（AIDL 约定）：服务把车辆信息、开锁结果与状态变化通知客户端。
 * 服务与客户端在同一进程，Stub 直接返回本地对象，不做跨进程编组。
 */
public interface BleCallback extends IInterface {

    void onGetBike(String version, String keySerial, String bikeNo, String voltage) throws RemoteException;

    void onReturnBike() throws RemoteException;

    void onConnectStart() throws RemoteException;

    void onMessage(String bikeNo) throws RemoteException;

    void onRestoreState() throws RemoteException;

    void onConnectChanged(boolean connected, String address) throws RemoteException;

    void onConnecting(String bikeNo) throws RemoteException;

    void onStatusReset() throws RemoteException;

    void onInitStatus() throws RemoteException;

    void onRecordResult(boolean isOK) throws RemoteException;

    void onScanStart() throws RemoteException;

    void onScanStop() throws RemoteException;

    void onReturnReady() throws RemoteException;

    void onBleSupportChanged(boolean supported) throws RemoteException;

    /**
     * The same eight strings, in the same order, as the BleRecord constructor.
     */
    void onGetRecord(String result, String sequenceNo, String value, String status, String lockNo, String bikeNo, String time, String extra) throws RemoteException;

    void onCmdReply(int code) throws RemoteException;

    void onCmdError(int code, String msg) throws RemoteException;

    abstract class Stub extends Binder implements BleCallback {
        private static final String DESCRIPTOR = "com.galtavia.smartlocker.ble.aidl.BleCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BleCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Works only within one process: queryLocalInterface gives null for a binder from
            // another process or one attached under another descriptor, so asInterface then
            // returns null rather than a proxy.
            return (BleCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
