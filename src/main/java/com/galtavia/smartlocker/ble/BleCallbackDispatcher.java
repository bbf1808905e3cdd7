/*
 * Turns raw BLE notifications from the lock into client callbacks and listener events.
 * onDataReceived routes each packet: commands 3 and 4 carry record fragments, which
 * handleDataFrame deduplicates and reassembles into a fixed-length record and parses into a
 * MeasureRecord. Other commands must be valid frames, and their inner command byte selects the
 * info, switch, reset or error handler. Every broadcast to the registered AIDL clients runs under
 * one ReentrantLock, since a RemoteCallbackList allows only one open broadcast at a time. The
 * reassembly buffer, last fragment and selected device belong to the instance and are cleared by
 * reset(); the switch and running flags, user and location live in the static BleState.
 */
package com.galtavia.smartlocker.ble;

import android.bluetooth.BluetoothDevice;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.dallevan.dc.base.geo.GeoPoint;
import com.dallevan.dc.base.model.MeasureRecord;
import com.dallevan.dc.base.util.Logger;
import com.dallevan.dc.base.util.ObjectUtil;
import com.dallevan.dc.base.util.StringUtils;
import com.galtavia.smartlocker.ble.aidl.BleCallback;
import com.galtavia.smartlocker.ble.common.BleState;
import com.galtavia.smartlocker.ble.common.ByteUtil;
import com.galtavia.smartlocker.ble.common.FrameUtil;

import java.text.DecimalFormat;
import java.util.concurrent.locks.ReentrantLock;

public class BleCallbackDispatcher {

    private static final String tag = BleCallbackDispatcher.class.getSimpleName();

    /**
     * Receives every broadcast; this class only iterates the list and never adds or removes
     * entries.
     */
    private RemoteCallbackList<BleCallback> callbacks;

    /**
     * Bytes of the record being reassembled. A start frame replaces it, later fragments extend it,
     * and it is emptied once a valid record is handled.
     */
    private byte[] pendingData = new byte[]{};
    /**
     * Hex of the last fragment accepted, used to drop an immediately repeated identical fragment;
     * it is cleared when a record completes or fails, so the next identical fragment is accepted
     * again.
     */
    private String lastHex = "";
    /**
     * Serializes broadcasts across threads; onConnectionChanged also checks it so it can skip its
     * event while a broadcast is in progress.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Set by onDeviceSelected; only its name is used, to derive the bike code for the info
     * response.
     */
    private BluetoothDevice bluetoothDevice;

    BleCallbackDispatcher(RemoteCallbackList<BleCallback> callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Optional in-process listener; every call to it is null-checked, so events are simply not
     * delivered when none is set.
     */
    private BleEventListener listener;

    /**
     * Every broadcast below follows this pattern. beginBroadcast returns the number of live
     * clients, and each call is wrapped so that a RemoteException from one dead client does not
     * stop delivery to the rest. finishBroadcast runs before the lock is released.
     */
    private void notifyCode(final int code) {

        int i;
        lock.lock();
        try {
            int N = callbacks.beginBroadcast();
            for (i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onCmdReply(code);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    private void notifyDeviceInfo(final String version, final String startMileage, final String bikeNo, final String voltage) {

        int i;
        lock.lock();
        try {
            int N = callbacks.beginBroadcast();
            for (i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onGetBike(version, startMileage, bikeNo, voltage);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Accepts only an 11-byte payload whose first byte is 0; anything else is logged and reported
     * to clients as error 65, with the text built for command 0x41.
     */
    private void handleInfoResponse(byte[] data) {

        if (data != null && data.length == 11 && data[0] == 0) {
            // 版本号
            String version = ByteUtil.bytesToHex(ByteUtil.subBytes(data, 1, 2));

            // 里程
            byte[] rm = ByteUtil.subBytes(data, 4, 4);
            // Mileage bytes 4 to 7 are passed on as hex in the order received, not converted to a
            // number; byte 3 is not read.
            String distance = ByteUtil.bytesToHex(rm);

            // 电压
            String voltage = "";
            byte[] vol = ByteUtil.subBytes(data, 8, 2);
            if (vol != null) {
                // The two voltage bytes are little-endian: bytes 0x10 then 0x0E give "0E10", which
                // is 3600, and dividing by 100 gives "36.00".
                Integer volI = Integer.parseInt(ByteUtil.byteToHex(vol[1]) + ByteUtil.byteToHex(vol[0]), 16);
                DecimalFormat df = new DecimalFormat("0.00");
                voltage = df.format((float) volI / 100);
            }

            // Stays empty when no device has been selected, for example after reset().
            String bikeCode = "";
            if (bluetoothDevice != null) {
                // The bike code comes from the device name, not the payload, and is passed in the
                // bikeNo argument.
                bikeCode = StringUtils.extractBikeCode(bluetoothDevice.getName());
            }
            notifyDeviceInfo(version, distance, bikeCode, voltage);
        } else {
            Logger.error(tag, "error:" + ByteUtil.bytesToHex(data));
            onError(65, FrameUtil.errorMessage((byte) 0x41, data));
        }
    }

    /**
     * A one-byte payload of 0 counts as success: it sets the shared BleState.isSwitched flag,
     * sends code 66 to clients, then tells the listener. Any other payload reports error 66 and a
     * failed status.
     */
    private void handleSwitchResponse(byte[] data) {

        if (data != null && data.length == 1 && data[0] == 0) {
            BleState.isSwitched = true;
            notifyCode(66);
            if (listener != null) {
                listener.onStatus(true);
            }
        } else {
            Logger.error(tag, "error:" + ByteUtil.bytesToHex(data));
            onError(66, FrameUtil.errorMessage((byte) 0x42, data));
            if (listener != null) {
                listener.onStatus(false);
            }
        }
    }

    /**
     * The payload is ignored; both shared flags are cleared and only the listener is notified,
     * with no client broadcast.
     */
    private void handleReset(byte[] data) {
        BleState.isSwitched = false;
        BleState.isRunning = false;
        if (listener != null) {
            listener.onReset();
        }
    }

    private void handleDataFrame(byte[] data) {

        String hex = ByteUtil.bytesToHex(data);
        // An identical fragment received twice in a row is dropped before it touches the buffer.
        if (lastHex.equalsIgnoreCase(hex)) {
            return;
        }
        lastHex = hex;

        if (ByteUtil.isEmptyHex(lastHex)) {
            lastHex = "";
        }

        // A start frame opens a new record and discards any partial one. If its third byte is
        // 0x00, the buffer is emptied instead and the listener is told the stream stopped.
        if (FrameUtil.isStartFrame(data)) {
            if (data[2] == 0x00) {
                pendingData = new byte[]{};
                lastHex = "";
                if (listener != null) {
                    listener.onStopped();
                }
            } else {
                pendingData = data;
            }
        } else {
            // A non-start fragment is appended, so fragments must arrive in order after their
            // start frame.
            pendingData = ByteUtil.concat(pendingData, data);
        }

        // The hex string is taken from the whole buffer before the buffer is cut to RECORD_LENGTH,
        // so any bytes past one record are discarded rather than carried into the next.
        if (pendingData.length >= FrameUtil.RECORD_LENGTH) {
            lastHex = "";
            String pdStr = ByteUtil.bytesToHex(pendingData);
            Logger.error(tag, "@@@@@@Read6:" + pdStr);
            pendingData = ByteUtil.subBytes(pendingData, 0, FrameUtil.RECORD_LENGTH);
            // Offsets below are hex characters of pdStr, two per byte. lockNo is bytes 4 to 9 and
            // tradeNo bytes 10 to 22. State is byte 27, signature bytes 52 to 67 and deviceType
            // byte 68. Ridden time is bytes 69 to 71, read big-endian, and price is bytes 72 to
            // 73, read little-endian.
            if (FrameUtil.isValidFrame(pendingData)) {

                // ID
                String lockNo = pdStr.substring(8, 20);

                // 车辆编号
                String tradeNo =pdStr.substring(20, 46);

                // 时间戳
                byte[] timeBytes = new byte[4];
                // The timestamp is little-endian in bytes 23 to 26, so the bytes are reversed
                // before parsing: bytes 01 02 03 04 give "04030201", which is 67305985 seconds.
                timeBytes[0] = pendingData[26];
                timeBytes[1] = pendingData[25];
                timeBytes[2] = pendingData[24];
                timeBytes[3] = pendingData[23];
                String secondsStr = ByteUtil.bytesToHex(timeBytes);
                Long seconds = Long.parseLong(secondsStr, 16);
                String timestamp = seconds + "";

                // 结束状态
                String state = pdStr.substring(54, 56);

                // 固件版本与签名
                String signature = pdStr.substring(104, 136);

                // 设备类型
                String deviceType = pdStr.substring(136, 138);

                // 骑行时长
                String riddenHex = pdStr.substring(138, 144);
                // Read in stored order: "000E10" gives 3600 seconds.
                String riddenSeconds = Integer.parseInt(riddenHex, 16)+"";

                // 价格
                Integer priceFen = Integer.parseInt(pdStr.substring(146, 148) + pdStr.substring(144, 146), 16);
                DecimalFormat df = new DecimalFormat("0.00");
                String price = df.format((float) priceFen / 100);

                String uploadStatus = "0";

                // The buffer is emptied before the record is built, so the next start frame begins
                // from nothing.
                pendingData = new byte[]{};

                MeasureRecord rec = new MeasureRecord(lockNo, tradeNo, timestamp, state, signature, deviceType, pdStr, riddenSeconds, price, uploadStatus);
                rec.setUuid(StringUtils.generateUuidShort());
                // The account id is attached only when a current user with a non-empty id exists.
                if (ObjectUtil.isNotNull(BleState.currentUser) && !StringUtils.isEmpty(BleState.currentUser.accountId)) {
                    rec.setAccountId(BleState.currentUser.accountId);
                }
                // A value of exactly 0 on either axis is treated as no fix, and the record gets no
                // location. Otherwise the point is converted by StringUtils.getCoordinate and
                // passed longitude first.
                if (BleState.latitude == 0 || BleState.longitude == 0) {
                    //未获取到定位
                } else {
                    GeoPoint bgPoint = StringUtils.getCoordinate(BleState.latitude, BleState.longitude);
                    rec.setLocation(bgPoint.getLongitude(), bgPoint.getLatitude());
                }

                if (listener != null) {
                    listener.onData(true, rec);
                }
            } else {
                // The listener gets a failure with no model. lastHex is cleared, but the cut-down
                // bytes stay in pendingData until a start frame or reset() replaces them.
                lastHex = "";
                if (listener != null) {
                    listener.onData(false, null);
                }
            }
        }
    }

    /**
     * Sends onStatusReset to every client.
     */
    public void onTradeFailed() {
        int i;
        lock.lock();
        try {
            int N = callbacks.beginBroadcast();
            for (i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onStatusReset();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Also used inside this class for payload and protocol errors, so external and internal errors
     * reach clients through the same locked broadcast.
     */
    public void onError(int code, String msg) {
        int i;
        lock.lock();
        try {
            int N = callbacks.beginBroadcast();
            for (i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onCmdError(code, msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Commands 3 and 4 skip frame validation because they carry fragments; for any other command
     * an invalid frame is dropped silently. Inner byte 0x50 resets whatever the outer command is,
     * and an info or switch reply under the wrong outer command falls through to the error branch.
     */
    public void onDataReceived(int command, byte[] value) {
        if (command == 3 || command == 4) {
            handleDataFrame(value);
        } else {
            if (FrameUtil.isValidFrame(value)) {
                byte[] data = FrameUtil.getPayload(value);
                byte bCmd = FrameUtil.getCommand(value);
                Logger.error(tag, "cmd:" + command + " bCmd:" + bCmd);
                if (command == 1 && bCmd == 0x41) {
                    handleInfoResponse(data);
                } else if (command == 2 && bCmd == 0x42) {
                    handleSwitchResponse(data);
                } else if (bCmd == 0x50) { // 重置
                    handleReset(data);
                } else { // 异常
                    // bCmd is a signed byte widened to int, so values of 0x80 and above reach
                    // clients as negative codes.
                    onError(bCmd, "协议异常");
                }
            }
        }
    }

    /**
     * Must be called before the info response arrives, or the bike code sent to clients stays
     * empty.
     */
    public void onDeviceSelected(BluetoothDevice device) {
        bluetoothDevice = device;
    }

    public void setListener(BleEventListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards the bike number to clients through onMessage.
     */
    public void onBikeFound(final String bikeNo) {

        int i;
        lock.lock();
        try {
            final int N = callbacks.beginBroadcast();
            for (i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onMessage(bikeNo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Forwards the result to clients through onRecordResult.
     */
    public void onTradeFinished(final boolean success) {

        int i;
        lock.lock();
        try {
            final int N = callbacks.beginBroadcast();
            for (i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onRecordResult(success);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Unlike the other broadcasts, this returns at once if any thread holds the lock, so a
     * connection change that arrives during another broadcast is dropped rather than delivered
     * late.
     */
    public void onConnectionChanged(final boolean connected, final String address) {

        if (lock.isLocked()) {
            return;
        }
        int i;
        lock.lock();
        try {
            final int N = callbacks.beginBroadcast();
            for (i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onConnectChanged(connected, address);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends onScanStop to clients.
     */
    public void onConnectFailed() {

        int i;
        lock.lock();
        try {
            final int N = callbacks.beginBroadcast();
            for (i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onScanStop();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends onConnecting with the bike number to clients.
     */
    public void onConnected(String bikeNo) {

        int i;
        lock.lock();
        try {
            final int N = callbacks.beginBroadcast();
            for (i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onConnecting(bikeNo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends onBleSupportChanged with the flag to clients.
     */
    public void onBleSupported(boolean flag) {

        int i;
        lock.lock();
        try {
            final int N = callbacks.beginBroadcast();
            for (i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onBleSupportChanged(flag);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends onReturnReady to clients.
     */
    public void onLockMatched() {
        int i;
        lock.lock();
        try {
            final int N = callbacks.beginBroadcast();
            for (i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onReturnReady();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends onScanStart to clients.
     */
    public void onScanStarted() {
        int i;
        lock.lock();
        try {
            final int N = callbacks.beginBroadcast();
            for (i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onScanStart();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends onInitStatus to clients.
     */
    public void onTradeStart() {
        int i;
        lock.lock();
        try {
            final int N = callbacks.beginBroadcast();
            for (i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onInitStatus();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends onConnectStart to clients.
     */
    public void onConnecting() {
        int i;
        lock.lock();
        try {
            final int N = callbacks.beginBroadcast();
            for (i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onConnectStart();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Clears the reassembly state and the selected device; the listener and the shared BleState
     * flags are left as they are.
     */
    public void reset() {
        pendingData = new byte[]{};
        lastHex = "";
        bluetoothDevice = null;
    }

    /**
     * Called on the thread that called onDataReceived, after the matching client broadcast where
     * there is one.
     */
    interface BleEventListener {

        void onReset();

        void onStatus(boolean success);

        void onData(boolean success, MeasureRecord model);

        void onStopped();
    }

}
