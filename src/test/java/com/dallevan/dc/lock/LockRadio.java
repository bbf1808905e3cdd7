/*
 * Makes a BikeLock reachable through the app's own Bluetooth code under Robolectric. install adds
 * a scan result for the lock's address and routes every GATT connection to that address through
 * attach. attach takes over the connection's callback, gives the connection the lock's service and
 * characteristic, and reports the link up. The app's writes reach the lock in
 * onCharacteristicWrite, and the lock answers through the BikeLock.Link methods send and drop,
 * which post to the main looper. The linked flag, set and cleared in onConnectionStateChange,
 * keeps replies and disconnects from reaching the app once the link is down.
 */
package com.dallevan.dc.lock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Plays a BikeLock's radio over Robolectric's Bluetooth shadows: its advertisement (name and
 * service 0xFFF0) waits in the LE scanner for the app's scan, and a GATT connection to its
 * address gets the service with characteristic 0xFFF1. The shadows call the app's callback on
 * the writer's own thread; the lock's replies, and the link coming up or going down, reach the
 * app on the main looper, later, as they would over the air.
 */
public class LockRadio extends BluetoothGattCallback implements BikeLock.Link {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * The standard client configuration descriptor, which the app writes to turn on notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BikeLock lock;
    private final String address;
    /**
     * Posts to the main looper, so the app sees lock events on its main thread, and only when the
     * test idles the looper.
     */
    private final Handler air = new Handler(Looper.getMainLooper());
    private ScanResult advertisement;
    /**
     * Scan callbacks seen at the previous advertise call; the set starts empty, so the first call
     * reaches no scan.
     */
    private Set<ScanCallback> heard = Collections.emptySet();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic characteristic;
    /**
     * True from a connected report until the next disconnect; send and onConnectionStateChange
     * both check it.
     */
    private boolean linked;

    private LockRadio(BikeLock lock, String address) {
        this.lock = lock;
        this.address = address;
    }

    /** Switches Bluetooth on and puts the lock in range at the given address. */
    public static LockRadio install(BikeLock lock, String address, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The device at this address is given the lock's name, which the scan result then carries.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(lock.getName());
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        // Fixed advertisement bytes first, then the name section: a length byte that counts the
        // type byte plus the name, then the type byte, then the name itself. A four-byte name
        // gives a length of 5.
        ad.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF}, 0, 7);
        byte[] name = lock.getName().getBytes();
        ad.write(name.length + 1);
        ad.write(0x09);
        ad.write(name, 0, name.length);
        // Uses the parsed record, the rssi that was passed in and a timestamp of 0; the shadow
        // scanner hands this result to each scan when that scan starts.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ad.toByteArray()), rssi, 0);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        LockRadio radio = new LockRadio(lock, address);
        radio.advertisement = result;
        // Every GATT connection to this device passes through attach.
        shadowOf(device).setGattConnectionInterceptor(radio::attach);
        return radio;
    }

    /**
     * Advertises again: the shadow scanner reports a device only when a scan starts, on the
     * thread that starts it. This reaches the scans already running at the previous call.
     */
    public void advertise() {
        Set<ScanCallback> scans = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
        for (ScanCallback scan : scans) {
            if (heard.contains(scan)) {
                scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
            }
        }
        heard = scans;
    }

    /**
     * Keeps the app's callback and puts this object in its place, so every event the shadow raises
     * passes through here first and the lock sees writes before the app does.
     */
    private void attach(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        gatt = newGatt;
        app = shadow.getGattCallback();
        shadow.setGattCallback(this);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Without this descriptor, the app's write to enable notifications would find nothing to
        // write to.
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        // Lets the shadow accept notification setup on this characteristic.
        shadow.allowCharacteristicNotification(characteristic);
        // Posted rather than reported now, so the connected report reaches the app after
        // connectGatt returns, on the main looper.
        air.post(() -> shadow.notifyConnection(address));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        // Tells the lock it can answer through this object before the app hears of the connection.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            linked = true;
            lock.connected(this);
        } else if (linked) {
            // the shadow reports a link that is already down again on each disconnect(); the
            // stack does not
            linked = false;
            lock.disconnected();
        } else {
            // Repeated down reports are dropped, so neither the lock nor the app sees a second
            // disconnect.
            return;
        }
        // Reaches the app only after the lock has been told.
        app.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(g, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        // The lock gets a copy of the value and hears the write before the app's write callback
        // runs, so later changes to the characteristic do not alter what it received.
        lock.received(c.getValue().clone());
        app.onCharacteristicWrite(g, c, status);
    }

    /** The shadow cannot notify a characteristic change, so the lock's replies go to the app's callback. */
    @Override
    public void send(byte[] value) {
        // Posted, and checked against linked when it runs, so a reply sent just before a drop is
        // thrown away if the link is already down by then.
        air.post(() -> {
            if (linked) {
                characteristic.setValue(value);
                app.onCharacteristicChanged(gatt, characteristic, value);
            }
        });
    }

    @Override
    public void drop() {
        // Posted, so the disconnect reaches onConnectionStateChange on the main looper like any
        // other radio event.
        air.post(() -> shadowOf(gatt).notifyDisconnection(address));
    }
}
