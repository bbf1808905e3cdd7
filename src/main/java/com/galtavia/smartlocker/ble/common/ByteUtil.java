/*
 * Static conversions between bytes and hex text, plus array slicing and joining.
 */
package com.galtavia.smartlocker.ble.common;

/**
 * Hex text and byte array helpers for the lock's frames.
 */
public class ByteUtil {

    /** Upper-case hex, two characters a byte; null gives "". */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(byteToHex(b));
            }
        }
        return sb.toString();
    }

    public static String byteToHex(byte b) {
        // Masking with 0xFF stops a negative byte from sign-extending, so (byte) -1 prints as FF,
        // not FFFFFFFF.
        return String.format("%02X", b & 0xFF);
    }

    public static byte[] hexToBytes(String hex) {
        // Two characters per byte, and an odd last character is dropped: "ABC" gives one byte
        // 0xAB. A non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static byte[] subBytes(byte[] bytes, int start, int length) {
        byte[] part = new byte[length];
        System.arraycopy(bytes, start, part, 0, length);
        return part;
    }

    public static byte[] concat(byte[] first, byte[] second) {
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    /** True for hex of no bytes or of zero bytes only. */
    public static boolean isEmptyHex(String hex) {
        // Removes every '0' and checks what is left, so "000000" counts as empty and "0010" does
        // not.
        return hex == null || hex.replace("0", "").isEmpty();
    }
}
