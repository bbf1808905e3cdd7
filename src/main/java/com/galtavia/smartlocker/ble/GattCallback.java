/*
 * Runs one link's setup in order: connection, service discovery, enabling notifications on the
 * characteristic, then onCharacteristicReady, after which written values and notifications flow to
 * the GattListener. The connected flag lets a disconnect tell a dropped link from an attempt that
 * never connected. release clears the listener, so later callbacks are dropped.
 */
package com.galtavia.smartlocker.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

/**
 * The GATT link to one lock: finds the lock's service (0xFFF0) and its characteristic (0xFFF1,
 * written by the app and notifying the lock's replies), turns notifications on and reports the
 * link's events to the service.
 */
class GattCallback extends BluetoothGattCallback {
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private GattListener listener;
    private boolean connected = false;

    void setListener(GattListener listener) {
        this.listener = listener;
    }

    void release() {
        listener = null;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            connected = true;
            if (listener != null) {
                listener.onConnected();
            }
            // Discovery starts right after onConnected; its result arrives in
            // onServicesDiscovered.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // A link that never came up is a failed attempt.
            boolean wasConnected = connected;
            connected = false;
            if (listener != null) {
                if (wasConnected) {
                    listener.onDisconnected();
                } else {
                    listener.onConnectFailed();
                }
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService service = gatt.getService(SERVICE);
        BluetoothGattCharacteristic ch = service == null ? null : service.getCharacteristic(CHARACTERISTIC);
        if (ch == null || ch.getDescriptor(CLIENT_CONFIG) == null) {
            if (listener != null) {
                listener.onServiceNotFound();
            }
            return;
        }
        // Both steps are needed: setCharacteristicNotification enables local delivery, and writing
        // ENABLE_NOTIFICATION_VALUE to the 0x2902 client configuration descriptor asks the lock to
        // send notifications.
        gatt.setCharacteristicNotification(ch, true);
        BluetoothGattDescriptor config = ch.getDescriptor(CLIENT_CONFIG);
        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(config);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Fires on any descriptor write whatever its status; this class writes only the client
        // configuration descriptor, so this marks the characteristic ready for commands.
        if (listener != null) {
            listener.onCharacteristicReady(descriptor.getCharacteristic());
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (listener != null) {
            // Reports the value just written once the write completes; this is the confirmation
            // that BikeController's piece-by-piece sending waits for.
            listener.onDataWritten(characteristic.getValue());
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (listener != null) {
            // Each notification from the lock is passed on as raw bytes, without parsing.
            listener.onDataReceived(characteristic.getValue());
        }
    }

    /**
     * These are called on a Bluetooth binder thread, not the main thread.
     */
    interface GattListener {
        void onConnected();

        void onDisconnected();

        void onConnectFailed();

        void onCharacteristicReady(BluetoothGattCharacteristic characteristic);

        void onDataWritten(byte[] value);

        void onDataReceived(byte[] value);

        void onServiceNotFound();
    }
}
