/*
 * Builds and checks the lock's BLE frames. build wraps a command and its payload with the head
 * byte, the total length and a trailing XOR checksum, and isValidFrame works out the same checksum
 * again before it accepts a frame. isStartFrame lets a reassembler spot the first piece of a split
 * record from its declared length. getCommand and getPayload slice a frame that has already passed
 * validation, and errorMessage turns a failed answer into text for the user.
 */
package com.galtavia.smartlocker.ble.common;

/**
 * The lock's frames: 0xA5, the frame's length in bytes, a command, its payload, and the XOR of
 * all bytes before it. The link carries at most 20 bytes a write or notification, so longer
 * frames travel in pieces.
 *
 * The app sends 0x01 info (payload: the phone's longitude and latitude, BE millionths of a
 * degree, 4 bytes each), 0x02 unlock (the account as 12 BCD digits, server time BE 4 bytes, the
 * key 8 bytes, the encryption key 1 byte), 0x03 status (no payload: send the stored ride
 * records), 0x04 record received (the record's 75 bytes back) and 0x05 result (1 byte).
 *
 * The lock answers 0x41 info (11 bytes: 00, version 2 bytes, 00, mileage BE 4 bytes, voltage LE
 * 2 bytes in 1/100 V, 00), 0x42 unlock (00 = open, else an error code) and 0x50 reset. Of its own
 * accord it sends 0x7F keep-alive (a control frame), 0x00 stopped (no payload: the rider locked
 * the bike) and ride records (command 0x43), 75 bytes:
 * 4-9 the lock's number (12 BCD digits); 10-22 the bike's number (9 BCD digits), the lock number
 * on the bike's barcode (11) and the record's number (6); 23-26 the time, LE Unix seconds; 27 the
 * state (00 riding, 01 the ride ended); 52-53 the firmware version; 54-67 the signature; 68 the
 * device type; 69-71 seconds ridden, BE; 72-73 the price, LE in fen.
 */
public class FrameUtil {
    public static final byte HEAD = (byte) 0xA5;
    public static final int RECORD_LENGTH = 75;
    private static final byte KEEP_ALIVE = 0x7F;

    public static byte[] build(int command, byte[] payload) {
        // The four extra bytes are the head, the length, the command and the checksum. The length
        // is a single byte, so the payload must stay at or under 251 bytes for frame[1] to match
        // the real size.
        byte[] frame = new byte[payload.length + 4];
        frame[0] = HEAD;
        frame[1] = (byte) frame.length;
        frame[2] = (byte) command;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        // The checksum XORs every byte before the last, so it has to be computed after everything
        // else is in place. For example, build(0x03, empty) gives A5 04 03, and A5^04^03 = A2
        // becomes the last byte.
        frame[frame.length - 1] = checksum(frame);
        return frame;
    }

    public static boolean isValidFrame(byte[] frame) {
        // The length byte is read unsigned so that frames up to 255 bytes compare correctly. Null
        // input and frames shorter than 4 bytes are rejected before any index is read.
        return frame != null && frame.length >= 4 && frame[0] == HEAD && (frame[1] & 0xFF) == frame.length
                && checksum(frame) == frame[frame.length - 1];
    }

    /** The first piece of a ride record, or a whole short frame such as "stopped". */
    public static boolean isStartFrame(byte[] data) {
        // A piece is a start when it begins with the head and either declares the 75-byte record
        // length, so more pieces follow, or declares exactly its own size, meaning a whole frame
        // came in one notification. No checksum is checked here because a split record's checksum
        // only arrives in its last piece.
        return data != null && data.length >= 3 && data[0] == HEAD
                && ((data[1] & 0xFF) == RECORD_LENGTH || (data[1] & 0xFF) == data.length);
    }

    public static boolean isControlFrame(byte[] frame) {
        return isValidFrame(frame) && frame[2] == KEEP_ALIVE;
    }

    public static byte getCommand(byte[] frame) {
        // There is no length check here, so callers must pass at least 3 bytes, normally a frame
        // that has passed isValidFrame.
        return frame[2];
    }

    public static byte[] getPayload(byte[] frame) {
        // Takes frame.length - 4 bytes starting at index 3, which skips the head, length and
        // command and leaves out the checksum. A 5-byte frame yields the single byte at index 3.
        return ByteUtil.subBytes(frame, 3, frame.length - 4);
    }

    public static String errorMessage(byte command, byte[] data) {
        // The suffix is the data in hex inside parentheses, or nothing at all for null or empty
        // data.
        String code = (data == null || data.length == 0) ? "" : "(" + ByteUtil.bytesToHex(data) + ")";
        // Only 0x41 info and 0x42 unlock have their own texts; every other command gets the
        // general protocol error.
        if (command == 0x41) {
            return "读取车辆信息失败" + code;
        } else if (command == 0x42) {
            return "开锁失败" + code;
        }
        return "协议异常" + code;
    }

    private static byte checksum(byte[] frame) {
        byte sum = 0;
        // The loop stops one short of the end because the last byte holds the checksum itself.
        for (int i = 0; i < frame.length - 1; i++) {
            sum ^= frame[i];
        }
        return sum;
    }
}
