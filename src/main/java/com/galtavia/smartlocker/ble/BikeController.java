/*
 * Builds each command frame with FrameUtil, writes it to the lock's characteristic and reports
 * failed writes to the listener. setGatt and setCharacteristic must come first; after each
 * confirmed piece of a long frame the owner calls sendUnlockRest or sendRecordRest until the
 * status leaves 11 or 21.
 */
package com.galtavia.smartlocker.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.galtavia.smartlocker.ble.common.ByteUtil;
import com.galtavia.smartlocker.ble.common.FrameUtil;

import java.nio.ByteBuffer;

/**
 * Writes the app's commands to the lock (frames in FrameUtil). getStatus() tells which command
 * the lock is answering: 1 info, 2 unlock, 3 status, 4 record received, 99 none. A frame longer
 * than one write goes out in 20-byte pieces, the next one after each write is confirmed; meanwhile
 * the status is 11 (unlock) or 21 (record received).
 */
class BikeController {
    private static final int PIECE = 20;

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private BikeControllerListener listener;
    private int status = 99;
    /**
     * Unsent tail of the current frame; empty once the frame is fully written.
     */
    private byte[] rest = new byte[0];
    private int restCommand;

    void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    void setListener(BikeControllerListener listener) {
        this.listener = listener;
    }

    int getStatus() {
        return status;
    }

    void requestStatus() {
        send(3, new byte[0]);
    }

    void sendLocation(double longitude, double latitude) {
        // Degrees are scaled to millionths and rounded, so 116.397128 becomes 116397128, then
        // packed big-endian as two 4-byte ints, longitude first.
        send(1, ByteBuffer.allocate(8).putInt((int) Math.round(longitude * 1e6))
                .putInt((int) Math.round(latitude * 1e6)).array());
    }

    /** Sends a ride record (hex) back to the lock, which then drops it. */
    boolean sendRecordBack(String payload) {
        return send(4, ByteUtil.hexToBytes(payload));
    }

    /** The unlock order: account, server time, key (hex) and encryption key. */
    void sendOrderInfo(String accountId, int serverTime, String keys, int encryptionKey) {
        // Left-padded with zeros and cut to the last 12 hex digits: "1A2B" becomes 000000001A2B,
        // and a longer id keeps only its tail.
        String account = "000000000000" + accountId;
        String key = "0000000000000000" + keys;
        // 19 bytes: 6 account, 4 server time, 8 key, then the low byte of encryptionKey.
        ByteBuffer payload = ByteBuffer.allocate(19);
        payload.put(ByteUtil.hexToBytes(account.substring(account.length() - 12)));
        payload.putInt(serverTime);
        payload.put(ByteUtil.hexToBytes(key.substring(key.length() - 16)));
        payload.put((byte) encryptionKey);
        send(2, payload.array());
    }

    void sendResult(int result) {
        send(5, new byte[]{(byte) result});
    }

    void sendUnlockRest() {
        writeRest();
    }

    void sendRecordRest() {
        writeRest();
    }

    void reset() {
        gatt = null;
        characteristic = null;
        status = 99;
        rest = new byte[0];
    }

    private boolean send(int command, byte[] payload) {
        byte[] frame = FrameUtil.build(command, payload);
        restCommand = command;
        // A 45-byte frame writes bytes 0-19 now and keeps 25 in rest; the status becomes 11 for
        // command 2 and 21 for any other command.
        if (frame.length > PIECE) {
            rest = ByteUtil.subBytes(frame, PIECE, frame.length - PIECE);
            status = command == 2 ? 11 : 21;
            return write(ByteUtil.subBytes(frame, 0, PIECE), command);
        }
        rest = new byte[0];
        // A one-piece frame sets the status to its command number, except 5 and above, which set
        // 99.
        status = command < 5 ? command : 99;
        return write(frame, command);
    }

    private void writeRest() {
        byte[] piece = ByteUtil.subBytes(rest, 0, Math.min(PIECE, rest.length));
        // With 25 bytes left this sends 20 and keeps 5; the next call sends those 5, empties rest
        // and sets the status back to the command.
        rest = ByteUtil.subBytes(rest, piece.length, rest.length - piece.length);
        if (rest.length == 0) {
            status = restCommand;
        }
        write(piece, restCommand);
    }

    private boolean write(byte[] value, int command) {
        boolean written = false;
        // With no link nothing is written, and that is reported to the listener as a failed send
        // of this command.
        if (gatt != null && characteristic != null) {
            characteristic.setValue(value);
            written = gatt.writeCharacteristic(characteristic);
        }
        if (!written && listener != null) {
            listener.onSendFailed(command);
        }
        return written;
    }

    interface BikeControllerListener {
        void onSendFailed(int opCode);
    }
}
