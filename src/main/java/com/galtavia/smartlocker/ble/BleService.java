/*
 * Runs an Android foreground service that finds a BLE lock, connects to it over GATT and relays
 * its events to bound clients. Scan results enter through scanCallback, which picks a device by
 * name match or by strongest signal (matchDevice, ScanTask). notifyRent then posts a ConnectTask
 * 300 ms later, and connectDevice opens the GATT link. GATT events reach gattListener, which feeds
 * BikeController and the BleCallbackDispatcher; record outcomes come back through notifierListener
 * and RentManager's listener. Shared state lives in BleState statics and the atomic flags.
 * checkBleState is the common recovery path: it tears everything down, then stops the service or
 * rescans unless a pending trade flag suppresses one rescan.
 */
package com.galtavia.smartlocker.ble;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.dallevan.dc.base.geo.GeoPoint;
import com.dallevan.dc.base.net.HttpClientFactory;
import com.dallevan.dc.base.database.StationDao;
import com.dallevan.dc.base.database.StationDaoImpl;
import com.dallevan.dc.base.database.UserDao;
import com.dallevan.dc.base.database.UserDaoImpl;
import com.dallevan.dc.base.model.MeasureRecord;
import com.dallevan.dc.base.model.StationBean;
import com.dallevan.dc.base.util.AppPrefs;
import com.dallevan.dc.base.util.InstallationId;
import com.dallevan.dc.base.util.Logger;
import com.dallevan.dc.base.util.StringUtils;
import com.galtavia.smartlocker.ble.net.RentManager;
import com.galtavia.smartlocker.ble.aidl.BleCallback;
import com.galtavia.smartlocker.ble.aidl.BleServiceInterface;
import com.galtavia.smartlocker.ble.common.BleState;
import com.galtavia.smartlocker.ble.common.FrameUtil;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

public class BleService extends Service {
    private final String tag = BleService.class.getSimpleName();

    private UserDao userRepo;
    private StationDao stationRepo;

    private RentManager orderManager;
    private BleScanner scanner;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;

    private BluetoothDevice connectedDevice;
    private GattCallback gattCallback;

    private BikeController bikeController;
    private BleCallbackDispatcher notifier;
    private AtomicBoolean bluetoothEnabled = new AtomicBoolean(false);
    /**
     * True from a successful compare-and-set in connectDevice until the link comes up, fails, the
     * service is not found, a disconnect triggers a reconnect, or resetState runs; it keeps a
     * second GATT attempt from starting while one is in flight.
     */
    private AtomicBoolean connecting = new AtomicBoolean(false);

    /**
     * -1 means idle or reset. Otherwise it holds the last BikeController status, re-read on every
     * write or receive callback. 99 is written after a data frame is forwarded and after a connect
     * timeout. 11 and 21 trigger follow-up writes in onDataWritten.
     */
    private int lastStatus = -1;

    private Timer pollTimer;
    private Timer scanTimer;
    private ScanTask scanTask;

    private Handler handler;
    private ConnectTimeoutTask connectTimeoutTask;
    private ConnectedTimeoutTask connectedTimeoutTask;
    private long connectStartTime = 0;

    private AtomicBoolean closeRequested = new AtomicBoolean(false);

    private OkHttpClient httpClient;
    private AtomicBoolean tradeInProgress = new AtomicBoolean(false);


    /**
     * Empty selects automatic device choice in scanCallback; set by the client through
     * setScanTarget and cleared once pairing succeeds in onStatus.
     */
    private String specifiedAddress = "";

    /**
     * Claimed by compare-and-set so only one device pick starts at a time; resetState and an
     * unmatched matchDevice set it back to true.
     */
    private AtomicBoolean scanReady = new AtomicBoolean(true);

    /**
     * Candidates for the current pick with their latest RSSI; firstFoundTime is 0 until the first
     * strong device opens the two-second selection window.
     */
    private ArrayMap<BluetoothDevice, Integer> deviceRssi = new ArrayMap<>();
    private long firstFoundTime = 0;
    private String currentAddress = "";

    private ConnectTask connectTask;
    private BleScanner.ScanListener scanCallback = new BleScanner.ScanListener() {
        @Override
        public void onDeviceFound(BluetoothDevice device, String name, int rssi, long receiveTime) {
            Logger.debug(tag, "name = " + name + "station = " + BleState.stationMac + " rssi: " + rssi + " bType: "
                    + BleState.isLockBike + " lockNo: " + BleState.lockNo + " specAddr: " + specifiedAddress);
            // With no target, lock-bike mode connects the first device whose name contains
            // BleState.lockNo. The other mode gathers strong devices for ScanTask.
            if (StringUtils.isEmpty(specifiedAddress)) {
                if (BleState.isLockBike) {
                    if (!StringUtils.isEmpty(BleState.lockNo)) {
                        if (name.contains(BleState.lockNo)) {
                            // Only the first matching advertisement claims the flag; later ones
                            // are dropped until resetState sets it back.
                            if (scanReady.compareAndSet(true, false)) {
                                startRent(device, 1);
                            }
                        }
                    }
                } else {
                    // Devices weaker than -75 dBm are ignored; for example, -80 is skipped and -70
                    // is kept.
                    if (rssi >= -75) {
                        // Because firstFoundTime returns to 0 only in resetState, one scan opens a
                        // single window; devices seen afterwards only update the map.
                        if (firstFoundTime == 0) {
                            firstFoundTime = System.currentTimeMillis();
                            scanReady.set(false);
                            startScanTask();
                        }

                        // Entries are matched by address string, so a repeat sighting overwrites
                        // the stored RSSI instead of adding a second entry.
                        boolean needMap = true;
                        for (Map.Entry<BluetoothDevice, Integer> entry : deviceRssi.entrySet()) {
                            if (entry.getKey().getAddress().equals(device.getAddress())) {
                                entry.setValue(rssi);
                                needMap = false;
                                break;
                            }
                        }

                        if (needMap) deviceRssi.put(device, rssi);
                    }
                }
            } else {
                // A K-type target never connects: each advertisement at -80 dBm or stronger whose
                // extracted digit is "K" only reports its bike code to clients.
                if (StringUtils.isSpecK(specifiedAddress)) {
                    if ((rssi >= -80) && "K".equals(StringUtils.extractBikeDigit(name))) {
                        String bikeCode = StringUtils.extractBikeCode(name);
                        if (notifier != null) {
                            notifier.onBikeFound(bikeCode);
                        }
                    }
                } else {
                    // S-type targets are ignored here. Other spec targets are only collected; any
                    // other value is matched by name.
                    if (!StringUtils.isSpecS(specifiedAddress)) {
                        if (StringUtils.isSpec(specifiedAddress)) {
                            deviceRssi.put(device, rssi);
                        } else {
                            // While a match is being handled, or after one succeeded and left the
                            // flag false, new devices are parked in pendingDevices.
                            if (scanReady.compareAndSet(true, false)) {
                                deviceRssi.put(device, rssi);
                                matchDevice(deviceRssi.keySet());
                            } else {
                                pendingDevices.put(device, rssi);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * size is the number of candidates considered, passed on in the rent broadcast.
     */
    private void startRent(BluetoothDevice device, int size) {
        notifyRent(device, size);
    }

    private ArrayMap<BluetoothDevice, Integer> pendingDevices = new ArrayMap<>();

    /**
     * Connects the first device whose advertised name contains specifiedAddress; devices with no
     * name are skipped. On a match scanReady stays false, so later sightings only queue.
     */
    private void matchDevice(Set<BluetoothDevice> devices) {
        boolean matched = false;
        for (BluetoothDevice d : devices) {
            if (d.getName() != null && d.getName().contains(specifiedAddress)) {
                notifyRent(d, devices.size());
                matched = true;
                break;
            }
        }

        if (!matched) {
            // No match yet: promote the devices seen meanwhile and scan again
            deviceRssi.clear();
            for (Map.Entry<BluetoothDevice, Integer> entry : pendingDevices.entrySet()) {
                deviceRssi.put(entry.getKey(), entry.getValue());
            }
            pendingDevices.clear();

            scanReady.set(true);
        }
    }

    /**
     * Both the task and its Timer are cancelled so a pending two-second pick cannot fire after
     * scanning stops; a new Timer is created for each window.
     */
    private void cancelScanTasks() {
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }

        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    /**
     * The connection is queued before the broadcast. Only non-lock-bike mode broadcasts, with the
     * candidate count under "size" and the address under "MAC".
     */
    private void notifyRent(BluetoothDevice device, int size) {
        postConnect(device.getAddress());
        if (!BleState.isLockBike) {
            Bundle bundle = new Bundle();
            bundle.putInt("size", size);
            bundle.putString("MAC", device.getAddress());
            broadcastAction("com.dallevan.dc.action.rent", bundle);
        }
    }

    private void broadcastAction(String action, Bundle extras) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtras(extras);
        sendBroadcast(intent);
    }

    /**
     * Client-requested connects take the same delayed, cancellable path as scan-selected ones.
     */
    private void connect(String address) {
        postConnect(address);
    }

    /**
     * Runs once on the handler. The active flag lets cancelConnectTask stop a run even if
     * removeCallbacks is too late.
     */
    private class ConnectTask implements Runnable {
        private AtomicBoolean active = new AtomicBoolean(true);
        private String address;

        ConnectTask(String addr) {
            this.address = addr;
        }

        public void cancel() {
            active.set(false);
        }

        @Override
        public void run() {
            if (active.get()) {
                connectDevice(address);
            }
        }
    }

    private GattCallback.GattListener gattListener = new GattCallback.GattListener() {
        @Override
        public void onConnected() {
            // Clearing the connect timeout first stops ConnectTimeoutTask from reporting a failure
            // for a link that came up. The bike code is "" when no device is recorded.
            cancelConnectTimeout();

            connecting.set(false);
            lastStatus = -1;

            if (gatt != null) {
                bikeController.setGatt(gatt);
            }

            String bikeCode = "";
            if (connectedDevice != null) {
                bikeCode = StringUtils.extractBikeCode(connectedDevice.getName());
            }

            if (notifier != null) {
                notifier.onConnected(bikeCode);
            }
        }

        @Override
        public void onDisconnected() {
            // The old GATT is closed before a reconnect. connecting is cleared so the
            // compare-and-set in connectDevice succeeds for the re-posted attempt. A reconnect
            // happens only if Bluetooth was ever seen enabled and the device was not cleared by
            // resetState.
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }

            releaseLock();
            if (notifier != null) {
                notifier.onConnectionChanged(false, "");
            }

            Logger.error(tag, "currentDevice = " + connectedDevice +"");
            if ((connectedDevice != null) && bluetoothEnabled.get()) {
                connecting.set(false);
                postConnect(connectedDevice.getAddress());
            }
        }

        @Override
        public void onConnectFailed() {
            // Wakes any waiter and clears the timeout, but neither reconnects nor notifies
            // clients.
            releaseLock();
            cancelConnectTimeout();
            connecting.set(false);
            lastStatus = -1;
        }

        @Override
        public void onCharacteristicReady(BluetoothGattCharacteristic ch) {
            // Clients hear about the connection only now, with the address chosen in
            // connectDevice; the poll timer starts once the controller has its characteristic.
            if (notifier != null) {
                notifier.onConnectionChanged(true, currentAddress);
            }

            characteristic = ch;
            if (characteristic != null) {
                bikeController.setCharacteristic(characteristic);
            }
            startPollTimer();
        }

        @Override
        public void onDataWritten(byte[] value) {
            if (bikeController != null) {
                lastStatus = bikeController.getStatus();
            }

            // Status 11 is followed by sendUnlockRest and 21 by sendRecordRest, each sent after
            // the previous write completes.
            if (lastStatus == 11) {
                if(bikeController != null) bikeController.sendUnlockRest();
            } else if (lastStatus == 21) {
                if (bikeController != null) bikeController.sendRecordRest();
            }
        }

        @Override
        public void onDataReceived(byte[] value) {
            if (bikeController != null) {
                lastStatus = bikeController.getStatus();
            }

            // Control frames only refresh lastStatus. Other frames go to clients with the current
            // status, after which lastStatus is set to 99 until the next callback re-reads it.
            if (!FrameUtil.isControlFrame(value)) {
                if (notifier != null) {
                    notifier.onDataReceived(lastStatus, value);
                }
                lastStatus = 99;
            }
        }

        @Override
        public void onServiceNotFound() {
            // Clearing connecting means a pending connect timeout will do nothing when it fires.
            connecting.set(false);
            lastStatus = -1;
        }
    };

    private BikeController.BikeControllerListener bikeListener = new BikeController.BikeControllerListener() {
        @Override
        public void onSendFailed(int opCode) {
            // Only opCode 4 wakes the waiting thread, but every failure is reported to clients
            // with opCode and message.
            if (opCode == 4) {
                releaseLock();
            }

            if (notifier != null) {
                notifier.onError(opCode, "发送失败，请稍等或重启蓝牙");
            }
        }
    };

    private BleCallbackDispatcher.BleEventListener notifierListener = new BleCallbackDispatcher.BleEventListener() {

        @Override
        public void onStatus(boolean paired) {
            // A paired result clears the target so later scans pick automatically, saves the
            // address for later use and asks the lock for its status; an unpaired result resets
            // and rescans.
            if (paired) {
                specifiedAddress = "";
                BleState.isPaired = true;
                AppPrefs.saveAddress(BleService.this, currentAddress);
                if (bikeController != null) {
                    bikeController.requestStatus();
                }
            } else {
                checkBleState();
            }
        }

        @Override
        public void onData(boolean succ, MeasureRecord record) {
            // The record gets the station MAC only when its start point is under 100 m from that
            // station; for example, 80 m attaches it and 150 m does not.
            if (succ) {
                if (!StringUtils.isEmpty(BleState.stationMac)) {
                    StationBean station = stationRepo.findByMac(BleState.stationMac);
                    if (station != null) {
                        double startLat = StringUtils.parseDoubleSafe(record.getLatitude());
                        double startLng = StringUtils.parseDoubleSafe(record.getLongitude());
                        double stationLat = StringUtils.parseDoubleSafe(station.getLatitude());
                        double stationLng = StringUtils.parseDoubleSafe(station.getLongitude());
                        // A zero latitude or longitude in the record skips the distance check;
                        // station coordinates are not checked.
                        if (startLat != 0 && startLng != 0) {
                            GeoPoint startPoint = new GeoPoint(startLat, startLng);
                            GeoPoint stationPoint = new GeoPoint(stationLat, stationLng);
                            double distance = startPoint.distanceTo(stationPoint);
                            if (distance < 100) {
                                record.setStationMac(BleState.stationMac);
                            }
                        }
                    }
                }

                orderManager.addRecord(record);
                releaseLock();

                // Only the last 11 characters of the lock number are compared; a 13-character
                // value such as "AB12345678901" becomes "12345678901". A match against the barcode
                // in lock-bike mode reports onLockMatched.
                String tbLock = record.getLockNo();
                if (tbLock.length() > 11) tbLock = tbLock.substring(tbLock.length() - 11, tbLock.length());
                String tbBarcode = record.getBarcode();
                if(BleState.isLockBike && tbLock.equals(tbBarcode)){
                    if(notifier != null){
                        notifier.onLockMatched();
                    }
                }
            } else {
                // A failed record wakes the waiter, tells clients, then resets and rescans.
                releaseLock();
                if (notifier != null) {
                    notifier.onTradeFailed();
                }
                checkBleState();
            }
        }

        @Override
        public void onStopped() {
            Logger.error(tag, "closeBikeHandle:");

            // Scanning stops before the user's lock-bike and paired flags are saved and the lock
            // is asked for its status.
            if (isScanning()) {
                stopBleScan();
            }

            uploadBikeInfo();

            if (bikeController != null) {
                bikeController.requestStatus();
            }
        }

        @Override
        public void onReset() {
            // The waiter is released before result code 99 is sent to the lock.
            releaseLock();
            if (bikeController != null) {
                bikeController.sendResult(99);
            }
        }
    };

    private RentManager.RentListener orderListener = new RentManager.RentListener() {
        @Override
        public void onUploadDone(boolean succ) {
            // A true result clears the trade flag and reports onTradeFailed. A false result sets
            // it, clears the saved address, closes BLE and reports onTradeFinished(true); closeBle
            // does not read the flag, so it stays set for the next checkBleState.
            if (succ) {
                setTradeFlag(false);
                if(notifier != null) notifier.onTradeFailed();
            } else {
                setTradeFlag(true);
                AppPrefs.saveAddress(BleService.this, "");
                closeBle();

                if (notifier != null) {
                    notifier.onTradeFinished(true);
                }
            }
        }

        @Override
        public void onQueueEmpty() {
            if (notifier != null) {
                notifier.onTradeStart();
            }
        }

        @Override
        public void onQueueDrained() {
            // Setting the flag and then calling checkBleState closes BLE and consumes the flag, so
            // exactly this reset skips the rescan.
            setTradeFlag(true);
            checkBleState();
            if (notifier != null) {
                notifier.onTradeFinished(false);
            }
        }

        @Override
        public void onRecordRejected() {
            setTradeFlag(true);
            checkBleState();
            if (notifier != null) {
                notifier.onTradeFailed();
            }
        }

        @Override
        public boolean sendToBike(String payload) {
            boolean processed = false;
            if (bikeController != null) {
                processed = bikeController.sendRecordBack(payload);
            }

            return processed;
        }
    };

    /**
     * Only the binder calls this, with mode 1 or 2.
     */
    private void notifyScanner(int mode) {
        if (scanner != null) {
            scanner.setScanMode(mode);
        }
    }

    private class ConnectedTimeoutTask implements Runnable {
        BleService service;
        private AtomicBoolean active;

        public void cancel() {
            active.set(false);
        }

        @Override
        public void run() {
            if (active.get()) {
                Logger.error(service.tag, "timout isConnected: " + BleState.isConnected);
                if (BleState.isConnected && (service.connectStartTime != 0)) {
                    service.checkBleState();

                    service.lastStatus = 99;
                    if (service.notifier != null) {
                        service.notifier.onConnectFailed();
                    }
                }
            }
        }
    }

    /**
     * Fires 15 s after startConnectTimeout if not cancelled. It acts only while connecting is
     * still true; lastStatus is set to 99 after checkBleState, because resetState inside it writes
     * -1.
     */
    private class ConnectTimeoutTask implements Runnable {
        BleService service = BleService.this;
        private AtomicBoolean active = new AtomicBoolean(true);

        public void cancel() {
            active.set(false);
        }

        @Override
        public void run() {
            if (active.get()) {
                Logger.error(service.tag, "connect timeout : " + service.connecting + "");
                if (service.connecting.get()) {
                    service.checkBleState();

                    service.lastStatus = 99;
                    if (service.notifier != null) {
                        service.notifier.onConnectFailed();
                    }
                }
            }
        }
    }

    public void setTradeFlag(boolean isEnabled) {
        tradeInProgress.set(isEnabled);
    }

    /**
     * Scanning starts only if the adapter is enabled and in STATE_ON; otherwise the call does
     * nothing and clients get no callback.
     */
    private void startScanIfReady() {
        if (bluetoothAdapter == null) {
            Logger.debug(tag, "btAdapter is null");
        } else {
            if (bluetoothAdapter.isEnabled() && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                Logger.debug(tag, "startBleScan");
                startBleScan();
            }
        }
    }

    private void requestEnableBluetooth() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // A Service has no activity task of its own, so the enable request must start in a new
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void startBleScan() {
        // The station is cleared on every scan, so onData attaches one only if it was found
        // after this scan began.
        BleState.stationMac = "";
        if (scanner != null) {
            scanner.startLeScan();
        }
    }

    private void stopBleScan() {
        cancelScanTasks();
        if (scanner != null) {
            scanner.stopLeScan();
        }
    }

    public boolean shouldStopService() {
        // Lock-bike mode keeps the service running even when a close was requested.
        return closeRequested.get() && !BleState.isLockBike;
    }

    /**
     * Synchronized because it is reached from the handler, binder calls and listener callbacks.
     * When Bluetooth is off nothing is reset. Otherwise BLE is closed, then the service stops or
     * scans again, unless one pending trade flag is consumed.
     */
    private synchronized void checkBleState() {
        if (bluetoothAdapter == null) {
            Logger.debug(tag, "btAdapter is null");
        } else {
            if (bluetoothAdapter.isEnabled() && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                Logger.debug(tag, "_+_+_resumeCheck closeFlag:" + closeRequested.get() + " tradeFlag:" + tradeInProgress);
                closeBle();

                if (shouldStopService()) {
                    stopSelf();
                } else {
                    if (!consumeTradeFlag()) {
                        startBleScan();
                    }
                }
            }
        }
    }

    private boolean consumeTradeFlag() {
        // true then false: a set flag suppresses exactly one rescan and is cleared, so the
        // following call scans again.
        return tradeInProgress.compareAndSet(true, false);
    }

    private void closeBle() {
        Logger.debug(tag, "#$#$#$#$#$:closeBLE");
        stopBleScan();
        resetState();
    }

    /**
     * Clients are told the window opened; any earlier pick is cancelled and ScanTask runs once,
     * 2000 ms later, on a new Timer thread.
     */
    private void startScanTask() {
        if (notifier != null) {
            notifier.onScanStarted();
        }
        cancelScanTasks();
        scanTimer = new Timer();
        scanTask = new ScanTask();
        scanTimer.schedule(scanTask, 2000);
    }

    // Picks the device with the strongest signal collected during the scan window
    private class ScanTask extends TimerTask {
        @Override
        public void run() {
            Logger.debug(tag, "ScanCertainBleTask");

            // With >=, ties go to the later entry. For values -70, -60 and -60 the winner is index
            // 2 and index ends at 2.
            int index = -1;
            int winner = -1;
            // An entry below -100 can never win; if all are below, winner stays -1 and no
            // connection starts.
            int maxRssi = -100;
            for (Integer rssi : deviceRssi.values()) {
                index++;
                if (rssi >= maxRssi) {
                    maxRssi = rssi;
                    winner = index;
                }
            }

            if (winner >= 0) {
                BluetoothDevice d = deviceRssi.keyAt(winner);
                // index + 1 equals the number of entries, for example 3 above.
                startRent(d, index + 1);
            }
        }
    }

    /**
     * Scanning stops before connecting. If a connection is already in flight, the call resets
     * everything, rescans and reports failure instead of starting a second one.
     */
    private void connectDevice(String address) {
        currentAddress = address;

        stopBleScan();
        if (connecting.compareAndSet(false, true)) {
            if (bluetoothAdapter != null) {
                connectedDevice = bluetoothAdapter.getRemoteDevice(currentAddress);
                if (connectedDevice != null) {
                    if(notifier != null) notifier.onConnecting();

                    // Any previous GATT is closed before connectGatt replaces it. The new callback
                    // object is wired to gattListener, and connectGatt is called with autoConnect
                    // false.
                    if (gatt != null) {
                        gatt.close();
                        gatt = null;
                    }

                    if (notifier != null) {
                        notifier.onDeviceSelected(connectedDevice);
                    }

                    gattCallback = new GattCallback();
                    gattCallback.setListener(gattListener);
                    gatt = connectedDevice.connectGatt(BleService.this, false, gattCallback);
                    Logger.error(tag, "address = " + connectedDevice.getAddress()  + "");
                } else {
                    checkBleState();
                    if (notifier != null) {
                        notifier.onConnectFailed();
                    }
                }
            }
        } else {
            checkBleState();
            if (notifier != null) {
                notifier.onConnectFailed();
            }
        }
    }

    private void cancelConnectTask() {
        if (connectTask != null) {
            connectTask.cancel();
            handler.removeCallbacks(connectTask);
            connectTask = null;
        }
    }

    /**
     * Only the newest address connects: each call cancels the pending task. Two calls 100 ms apart
     * connect only the second address, 300 ms after it.
     */
    private void postConnect(String address) {
        cancelConnectTask();
        connectTask = new ConnectTask(address);
        handler.postDelayed(connectTask, 300);
    }

    private void cancelPollTimer() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    private void startPollTimer() {

        // Type-two locks get no poll. Otherwise a single task runs immediately on a new Timer
        // thread: lock-bike mode asks for status, other modes send the location stored in
        // BleState.
        if (!BleState.isTypeTwo) {
            cancelPollTimer();
            pollTimer = new Timer();
            TimerTask pollTask = new TimerTask() {
                @Override
                public void run() {
                    if (BleState.isLockBike) {
                        if (bikeController != null) {
                            bikeController.requestStatus();
                        }
                    } else {
                        if (bikeController != null) {
                            bikeController.sendLocation(BleState.longitude, BleState.latitude);
                        }
                    }
                }
            };

            pollTimer.schedule(pollTask, 0);
        }
    }

    // Wakes up a thread waiting for the current BLE operation to finish
    private void releaseLock() {
        // The condition is read and signalled while holding the lock, so a waiter installed by
        // another thread is seen. It is then set to null so later calls do nothing until a new
        // waiter installs one.
        try {
            BleState.lock.lock();
            if (BleState.condition != null) {
                BleState.condition.signal();
                BleState.condition = null;
            }
        } finally {
            BleState.lock.unlock();
        }
    }

    private void uploadBikeInfo() {
        if (BleState.currentUser != null) {
            // The booleans are stored as 1 or 0 before the user row is updated.
            BleState.currentUser.lockBikeFlag = BleState.isLockBike ? 1 : 0;
            BleState.currentUser.pairedFlag = BleState.isPaired ? 1 : 0;
            userRepo.update(BleState.currentUser);
        }
    }

    private void initComponents() {
        // The history is loaded for the saved phone number after the listener is set.
        String phone = AppPrefs.getPhone(this);
        BleState.installationId = InstallationId.getInstallationId(this);

        httpClient = HttpClientFactory.create(this);
        orderManager = new RentManager(this, httpClient);
        orderManager.setListener(orderListener);
        orderManager.loadHistory(phone);

        userRepo = UserDaoImpl.getInstance(this);
        stationRepo = StationDaoImpl.getInstance(this);

        BluetoothManager btMan = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = btMan.getAdapter();

        // The scanner, controller and dispatcher are created once and wired to this service's
        // listeners. The dispatcher wraps callbacks, so its events reach every registered client.
        if (scanner == null) {
            scanner = new BleScanner(bluetoothAdapter);
            scanner.setListener(scanCallback);
        }

        if (bikeController == null) {
            bikeController = new BikeController();
            bikeController.setListener(bikeListener);
        }

        if (notifier == null) {
            notifier = new BleCallbackDispatcher(callbacks);
            notifier.setListener(notifierListener);
        }

        // Created on the thread running onCreate, so connect tasks and timeouts run on that
        // thread's looper.
        handler = new Handler();
    }

    private void checkBleFeature() {
        // Reported to clients on each new registration.
        boolean bleSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        if (notifier != null) {
            notifier.onBleSupported(bleSupported);
        }
    }

    /**
     * This method is the only writer of bluetoothEnabled and only ever sets it to true.
     * isScanning, startLongConnect and reconnection read that latched value.
     */
    private boolean isBluetoothEnabled() {
        boolean result = false;
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                bluetoothEnabled.set(true);
                result = true;
            }
        }

        return result;
    }

    private boolean isScanning() {
        // Stays false until isBluetoothEnabled has seen the adapter enabled at least once.
        if (bluetoothEnabled.get() && (scanner != null)) {
            return scanner.isScanning();
        } else {
            return false;
        }
    }

    private void resetState() {
        // Pending connect, timeout and poll tasks are cancelled first so none fires against the
        // cleared state.
        cancelConnectTask();
        cancelConnectTimeout();
        cancelConnectedTimeout();
        cancelPollTimer();

        // Clearing connecting, scanReady and firstFoundTime lets the next scan select and connect
        // afresh.
        connecting.set(false);

        scanReady.set(true);
        firstFoundTime = 0;

        BleState.isConnected = false;
        currentAddress = "";

        if (deviceRssi != null) {
            deviceRssi.clear();
        }

        if (pendingDevices != null) {
            pendingDevices.clear();
        }

        if (gattCallback != null) {
            gattCallback.release();
            gattCallback = null;
        }

        // Clients are told the link is down before the dispatcher and controller reset, and before
        // the GATT is closed.
        if (notifier != null) {
            notifier.onConnectionChanged(false, "");
            notifier.reset();
        }

        if (bikeController != null) {
            bikeController.reset();
        }

        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }

        if (connectedDevice != null) {
            connectedDevice = null;
        }

        lastStatus = -1;
    }

    /**
     * Started by the client with a scan: a connection attempt still pending after 15 s is given
     * up and reported as failed.
     */
    private void startConnectTimeout() {
        // Any earlier timeout is cancelled, so only the latest 15 s window can fire.
        cancelConnectTimeout();
        connectTimeoutTask = new ConnectTimeoutTask();
        handler.postDelayed(connectTimeoutTask, 15000);
    }

    private void cancelConnectTimeout() {
        if (connectTimeoutTask != null) {
            connectTimeoutTask.cancel();
            handler.removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
        }
    }

    private void cancelConnectedTimeout() {
        if (connectedTimeoutTask != null) {
            connectedTimeoutTask.cancel();
            handler.removeCallbacks(connectedTimeoutTask);
            connectedTimeoutTask = null;
        }
    }

    /**
     * Initialized when the service is constructed, before onCreate passes it to the dispatcher.
     */
    private RemoteCallbackList<BleCallback> callbacks = new RemoteCallbackList<>();

    /**
     * Each call re-reads the SoftReference and does nothing, or returns false, once it has been
     * cleared. Calls from a remote client arrive on binder threads, not the main thread.
     */
    public static class ServiceBinder extends BleServiceInterface.Stub {
        private final SoftReference<BleService> serviceRef;

        ServiceBinder(BleService service) {
            serviceRef = new SoftReference<>(service);
        }

        @Override
        public void registerCallback(BleCallback callback) throws RemoteException {
            if (serviceRef.get() != null) {
                // register returns false for a callback already in the list, so the BLE support
                // report goes only to new registrations.
                if (serviceRef.get().callbacks.register(callback)) {
                    serviceRef.get().checkBleFeature();
                }
            }
        }

        @Override
        public void unregisterCallback(BleCallback callback) throws RemoteException {
            if (serviceRef.get() != null) {
                serviceRef.get().callbacks.unregister(callback);
            }
        }

        @Override
        public boolean isBluetoothEnabled() throws RemoteException {
            return serviceRef.get() != null && serviceRef.get().isBluetoothEnabled();
        }

        public boolean isScanning() throws RemoteException {
            return serviceRef.get() != null && serviceRef.get().isScanning();
        }

        public void requestEnableBluetooth() throws RemoteException {
            if (serviceRef.get() != null) {
                serviceRef.get().requestEnableBluetooth();
            }
        }

        @Override
        public void disconnect() throws RemoteException {
            if (serviceRef.get() != null) {
                // Tears the link down without rescanning.
                serviceRef.get().resetState();
            }
        }

        public void switchScanModeTwo() throws RemoteException {
            if (serviceRef.get() != null) {
                serviceRef.get().notifyScanner(2);
            }
        }

        public void switchScanModeOne() throws RemoteException {
            if (serviceRef.get() != null) {
                serviceRef.get().notifyScanner(1);
            }
        }

        @Override
        public void startScan() throws RemoteException {
            if (serviceRef.get() != null) {
                serviceRef.get().startScanIfReady();
            }
        }

        @Override
        public void setExiting(boolean closeFlag) throws RemoteException {
            if (serviceRef.get() != null) {
                serviceRef.get().setCloseFlag(closeFlag);
            }
        }

        public void sendCommand(String payload) throws RemoteException {
            if (serviceRef.get() != null) {
                if (serviceRef.get().bikeController != null) {
                    serviceRef.get().bikeController.sendRecordBack(payload);
                }
            }
        }

        @Override
        public void stopScan() throws RemoteException {
            if (serviceRef.get() != null) {
                serviceRef.get().stopBleScan();
            }
        }

        @Override
        public void startLongConnect() throws RemoteException {
            if (serviceRef.get() != null) {
                BleService bleService = serviceRef.get();
                // Acts only after Bluetooth was seen enabled and while no connection is in flight;
                // checkBleState then closes and rescans.
                if (bleService.bluetoothEnabled.get()) {
                    if (!bleService.connecting.get()) {
                        bleService.checkBleState();
                    }
                }
            }
        }

        @Override
        public void notifyCarReturned() throws RemoteException {
            if (serviceRef.get() != null) {
                if (serviceRef.get().orderManager != null) {
                    serviceRef.get().orderManager.resumeUpload();
                }
            }
        }

        @Override
        public void setUserId(String accountId) throws RemoteException {
            if (serviceRef.get() != null) {
                if (!StringUtils.isEmpty(accountId)) {
                    // An empty account ID leaves the current user unchanged.
                    BleState.currentUser = UserDaoImpl.getInstance(serviceRef.get()).findByAccountId(accountId);
                }
            }
        }

        public void connect(String mac) throws RemoteException {
            if (serviceRef.get() != null) {
                serviceRef.get().connect(mac);
            }
        }

        @Override
        public void openLock(String accountId, int serverTime, String keys, int encryptionKey) throws RemoteException {
            if (serviceRef.get() != null) {
                if (serviceRef.get().bikeController != null) {
                    serviceRef.get().bikeController.sendOrderInfo(accountId, serverTime, keys, encryptionKey);
                }
            }
        }

        @Override
        public void setScanTarget(String mac) throws RemoteException {
            if (serviceRef.get() != null) {
                serviceRef.get().specifiedAddress = mac;
                // Clearing the trade flag makes the next checkBleState rescan instead of skipping.
                serviceRef.get().setTradeFlag(false);
            }
        }

        @Override
        public void syncTradeState(int bikeType, String lockNo) throws RemoteException {
            // Types 1 and 2 are lock-bike modes, and 2 also disables polling; any other value
            // clears both. This call does not need the service reference.
            BleState.isLockBike = bikeType == 1 || bikeType == 2;
            BleState.isTypeTwo = bikeType == 2;
            BleState.lockNo = lockNo;
        }

        @Override
        public void queryLockStatus(double longitude, double latitude) throws RemoteException {
            if (serviceRef.get() != null) {
                if (serviceRef.get().bikeController != null) {
                    serviceRef.get().bikeController.sendLocation(longitude, latitude);
                }
            }
        }

        @Override
        public void updateLocation(double lat, double lng) throws RemoteException {
            // Stored for the poll timer, which sends them in non-lock-bike mode.
            BleState.latitude = lat;
            BleState.longitude = lng;
        }

        @Override
        public void startTimeout() throws RemoteException {
            if (serviceRef.get() != null) {
                serviceRef.get().startConnectTimeout();
            }
        }

        @Override
        public void stopTimeout() throws RemoteException {
            if (serviceRef.get() != null) {
                serviceRef.get().cancelConnectTimeout();
            }
        }

        @Override
        public void requestStatus() throws RemoteException {
            if (serviceRef.get() != null) {
                if (serviceRef.get().bikeController != null) {
                    serviceRef.get().bikeController.requestStatus();
                }
            }
        }
    }

    /**
     * One binder per service instance; onBind returns it to every client.
     */
    private final BleServiceInterface.Stub binder = new ServiceBinder(this);

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        Logger.error(tag, "onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.error(tag, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Logger.error(tag, "onRebind");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.error(tag, "onCreate");

        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.icon_logo)
                .setContentTitle("智能门锁")
                .setContentText("蓝牙正在提供服务")
                .build();
        // Notification ID 200 keeps the service in the foreground before the companion service
        // starts and components are initialized.
        startForeground(200, notification);

        startService(new Intent(this, CancelForegroundService.class));

        initComponents();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.error(tag, "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void setCloseFlag(boolean closeFlag) {
        closeRequested.set(closeFlag);
    }


    @Override
    public void onDestroy() {
        Logger.error(tag, "onDestroy");
        // BLE is closed while the dispatcher and GATT still exist. Then the callback list is
        // killed so no client receives further events, and the managers are released and nulled.
        closeBle();
        setCloseFlag(false);
        callbacks.kill();

        if (orderManager != null) {
            orderManager.release();
            orderManager = null;
        }

        if (scanner != null) {
            scanner.release();
            scanner = null;
        }

        if (gattCallback != null) {
            gattCallback.release();
            gattCallback = null;
        }

        super.onDestroy();
    }


}
