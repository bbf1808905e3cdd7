/*
 * Runs a Bluetooth LE scan and reduces each sighting to its advertised name. On API 21 and later
 * it uses the platform scanner with service filters; on older versions it uses the adapter's
 * legacy callback. startLeScan stops any running scan, sets the scanning flag, and starts the real
 * scan on a timer thread 400 ms later. On the legacy path a second timer restarts the scan every
 * 120 s while the flag stays set. Both callback types feed onDeviceFound, which stores station
 * names in BleState and passes strong enough "bike:" devices to the listener.
 */
package com.galtavia.smartlocker.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.ParcelUuid;

import com.dallevan.dc.base.util.Logger;
import com.dallevan.dc.base.util.StringUtils;
import com.galtavia.smartlocker.ble.common.BleState;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class BleScanner {

    private final String TAG = BleScanner.class.getSimpleName();

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set by startLeScan before the delayed start and cleared only by stopScanning. onDeviceFound
     * drops results while it is false, and the restart task reads it to decide whether to scan
     * again.
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);
    private ScanListener listener;
    private ScanRestartTask restartTask;
    private StartScanTask startScanTask;
    /**
     * Each Timer runs its own thread, and a cancelled Timer cannot take new tasks. The cancel
     * helpers therefore null both the task and its timer, and a fresh pair is created for every
     * schedule.
     */
    private Timer restartTimer, scanTimer;
    /**
     * 1 selects low-power settings and 2 selects low-latency; any other value falls back to low
     * power. It is read only when StartScanTask runs, so a change affects a running scan only
     * after the next start.
     */
    private int scanMode = 1;
    /**
     * Created on the first API 21+ start and then reused, so stopScan and flushPendingScanResults
     * get the same callback instance that startScan received.
     */
    private ScanCallbackHolder scanCallbackHolder;
    private LegacyScanCallback legacyCallback;

    /**
     * Each UUID becomes one ScanFilter, so on API 21+ only devices advertising one of these
     * services are reported. The legacy path applies no filter.
     */
    private static final UUID[] SERVICE_UUIDS = new UUID[]{
            UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
    };

    BleScanner(BluetoothAdapter adapter) {
        this.bluetoothAdapter = adapter;
    }

    /**
     * Common sink for both callback paths. Results arriving after the flag is cleared, and
     * advertisements without a name, are ignored. A name containing "STA:" replaces
     * BleState.stationMac whatever its signal strength. A name containing "bike:" is forwarded
     * only at -75 or stronger, so -80 is dropped and -70 passes. For example, "bike:A12" reaches
     * the listener as deviceId "A12".
     */
    private void onDeviceFound(BluetoothDevice device, String name, int rssi, long ts) {
        if (!scanning.get()) {
            return;
        }
        if (StringUtils.isEmpty(name)) {
            return;
        }
        Logger.error(TAG, "name = " + name + " address = " + device.getAddress() + " rssi: " + rssi);
        if (name.contains("STA:")) {
            BleState.stationMac = StringUtils.normalizeKey(name);
        } else if (name.contains("bike:")) {
            if (rssi >= -75) {
                String bikeDeviceId = name.replace("bike:", "");
                if (listener != null) {
                    listener.onDeviceFound(device, bikeDeviceId, rssi, ts);
                }
            }
        }
    }

    /**
     * The compareAndSet makes this do nothing unless the flag was set. It clears the flag before
     * the adapter and scanner checks below, so the flag is false even when no platform stop call
     * is made.
     */
    private void stopScanning() {
        if (!scanning.compareAndSet(true, false)) {
            return;
        }
        if (bluetoothAdapter == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (scanCallbackHolder == null || scanCallbackHolder.callback == null) {
                return;
            }
            if (bluetoothAdapter.getBluetoothLeScanner() == null) {
                return;
            }
            bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallbackHolder.callback);
            // Results flushed here reach onDeviceFound after the flag is already false, so they
            // are discarded.
            bluetoothAdapter.getBluetoothLeScanner().flushPendingScanResults(scanCallbackHolder.callback);
        } else {
            if (legacyCallback != null) {
                bluetoothAdapter.stopLeScan(legacyCallback);
            }
        }
    }

    /**
     * Cancels a pending delayed start and ends its timer thread; it does nothing when nothing is
     * scheduled.
     */
    private void cancelScanTimer() {
        if (startScanTask != null) {
            startScanTask.cancel();
            startScanTask = null;
        }
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    private void cancelRestartTimer() {
        if (restartTask != null) {
            restartTask.cancel();
            restartTask = null;
        }
        if (restartTimer != null) {
            restartTimer.cancel();
            restartTimer = null;
        }
    }

    /**
     * Used only on the legacy path. After 120000 ms, ScanRestartTask calls startLeScan again,
     * whose StartScanTask arms the next restart. The scan therefore cycles every two minutes plus
     * the 400 ms start delay until the flag is cleared.
     */
    private void scheduleRestart() {
        cancelRestartTimer();
        restartTimer = new Timer();
        restartTask = new ScanRestartTask();
        restartTimer.schedule(restartTask, 120000L);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private List<ScanFilter> buildScanFilters() {
        List<ScanFilter> filters = new ArrayList<>();
        if (SERVICE_UUIDS.length > 0) {
            for (UUID serviceId : SERVICE_UUIDS) {
                ScanFilter filter = new ScanFilter.Builder()
                        .setServiceUuid(new ParcelUuid(serviceId))
                        .build();
                filters.add(filter);
            }
        }
        return filters;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanSettings buildLowLatencySettings() {
        return new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanSettings buildLowPowerSettings() {
        return new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build();
    }

    /**
     * The API 21 ScanCallback type is referenced only inside this holder, and the holder is
     * created only on the API 21+ branch of StartScanTask.
     */
    private class ScanCallbackHolder {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private ScanCallbackHolder() {
        }

        private ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                long ts = System.currentTimeMillis();
                BluetoothDevice device = result.getDevice();
                int rssi = result.getRssi();
                ScanRecord scanRecord = result.getScanRecord();
                // A missing scan record gives an empty name, which onDeviceFound rejects.
                String name = scanRecord != null ? scanRecord.getDeviceName() : "";
                onDeviceFound(device, name, rssi, ts);
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {
        // Reads the local name (AD types 0x08/0x09) from the raw advertising data.
        private String parseDeviceName(byte[] bytes) {
            String name = null;
            if (bytes != null) {
                int pos = 0;
                // Advertising data is a run of structures, each laid out as a length byte, a type
                // byte, then length-1 data bytes. A zero length, or a length that runs past the
                // array, ends parsing. For bytes 05 09 a b c d, the length is 5, the type is 0x09,
                // and the name is the four following bytes. A later name structure overwrites an
                // earlier one, and null is returned if none is present.
                while (pos < bytes.length) {
                    int segmentLength = bytes[pos++] & 0xFF;
                    if (segmentLength == 0 || pos + segmentLength > bytes.length) {
                        break;
                    }
                    int type = bytes[pos++] & 0xFF;
                    switch (type) {
                        case 0x08:
                        case 0x09:
                            // new String decodes with the platform default charset.
                            name = new String(copyRange(bytes, pos, segmentLength - 1));
                            break;
                        default:
                            break;
                    }
                    // segmentLength includes the type byte, so only segmentLength-1 data bytes are
                    // skipped.
                    pos += segmentLength - 1;
                }
            }
            return name;
        }

        private byte[] copyRange(byte[] bytes, int from, int length) {
            byte[] range = new byte[length];
            System.arraycopy(bytes, from, range, 0, length);
            return range;
        }

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            long ts = System.currentTimeMillis();
            onDeviceFound(device, parseDeviceName(scanRecord), rssi, ts);
        }
    }

    /**
     * Runs on restartTimer's thread and restarts only while the flag is still set. A stop that
     * cleared the flag ends the cycle.
     */
    private class ScanRestartTask extends TimerTask {
        @Override
        public void run() {
            Logger.debug(TAG, "scan restart : " + scanning.get());
            if (scanning.get()) {
                startLeScan();
            }
        }
    }

    /**
     * Runs on scanTimer's thread 400 ms after startLeScan. On API 21+ it starts one filtered scan
     * and schedules no restart. Earlier versions start an unfiltered legacy scan and arm the
     * two-minute restart.
     */
    private class StartScanTask extends TimerTask {
        @Override
        public void run() {
            Logger.debug(TAG, "&&&&&&&&&&& btAdapter.startLeScan");
            if (bluetoothAdapter != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (scanCallbackHolder == null) {
                        scanCallbackHolder = new ScanCallbackHolder();
                    }
                    // If getBluetoothLeScanner returns null, as it does while Bluetooth is off, no
                    // scan starts but the scanning flag stays set.
                    if (bluetoothAdapter.getBluetoothLeScanner() != null) {
                        ScanSettings scanSettings;
                        switch (scanMode) {
                            case 1:
                                scanSettings = buildLowPowerSettings();
                                break;
                            case 2:
                                scanSettings = buildLowLatencySettings();
                                break;
                            default:
                                scanSettings = buildLowPowerSettings();
                                break;
                        }
                        bluetoothAdapter.getBluetoothLeScanner().startScan(buildScanFilters(), scanSettings, scanCallbackHolder.callback);
                    }
                } else {
                    if (legacyCallback == null) {
                        legacyCallback = new LegacyScanCallback();
                    }
                    bluetoothAdapter.startLeScan(legacyCallback);
                    scheduleRestart();
                }
            }
        }
    }


    /**
     * Cancels both timers and stops the current scan first, so only one scan and one timer pair
     * exist. It then sets the flag and defers the real start by 400 ms. Calling this while already
     * scanning therefore restarts the scan.
     */
    void startLeScan() {
        Logger.error(TAG, "startLeScan = " + scanning.get());
        cancelRestartTimer();
        cancelScanTimer();
        stopScanning();
        scanning.set(true);
        scanTimer = new Timer();
        startScanTask = new StartScanTask();
        scanTimer.schedule(startScanTask, 400L);
    }

    void setScanMode(int mode) {
        this.scanMode = mode;
    }

    void setListener(ScanListener listener) {
        this.listener = listener;
    }

    boolean isScanning() {
        Logger.error(TAG, "isScaning = " + scanning.get());
        return scanning.get();
    }

    /**
     * Both timers are cancelled before stopping, so no pending start or restart can bring the scan
     * back.
     */
    void stopLeScan() {
        Logger.error(TAG, "stopLeScan = " + scanning.get());
        cancelRestartTimer();
        cancelScanTimer();
        stopScanning();
    }

    /**
     * Performs the same teardown as stopLeScan, then drops the listener and callbacks. A later
     * start recreates the callbacks, but nothing is delivered until setListener is called again.
     */
    void release() {
        cancelScanTimer();
        cancelRestartTimer();
        stopScanning();
        listener = null;
        legacyCallback = null;
        scanCallbackHolder = null;
    }

    /**
     * deviceId is the advertised name with every "bike:" removed.
     */
    interface ScanListener {
        void onDeviceFound(BluetoothDevice device, String deviceId, int rssi, long timestamp);
    }
}
