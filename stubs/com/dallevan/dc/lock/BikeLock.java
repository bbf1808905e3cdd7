/*
 * Stand-in for a bike's Bluetooth lock, a device that is not rebuilt. It speaks the frames the
 * app's FrameUtil describes (0xA5, length, command, payload, XOR), written here on its own side:
 * it answers info (0x01) with version, mileage and voltage, opens on an unlock order (0x02, 00 =
 * open), keeps a ride record when the rider locks it (close(): "stopped" frame, then the record
 * on a status request, 0x03) and drops a record the app sends back (0x04), hanging up once it
 * has none left. Its radio is played over Robolectric's Bluetooth shadows by the tests' LockRadio.
 */
package com.dallevan.dc.lock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BikeLock {

    /** The lock's side of a connection: what it notifies, and hanging up. */
    public interface Link {
        void send(byte[] value);

        void drop();
    }

    private static final int HEAD = 0xA5;
    private static final int PIECE = 20;
    private static final int FEN_PER_HALF_HOUR = 150;

    private final String bikeNo;
    private final String lockNo;
    private final int mileage;
    private final int voltage;
    private final List<byte[]> records = new ArrayList<>();
    private Link link;
    private byte[] heard = new byte[0];
    private boolean open;
    private long start;
    private byte[] key = new byte[9];
    private int serial;

    /** bikeNo: 9 digits; lockNo: up to 11 digits; voltage in 1/100 V. */
    public BikeLock(String bikeNo, String lockNo, int mileage, int voltage) {
        this.bikeNo = bikeNo;
        this.lockNo = lockNo;
        this.mileage = mileage;
        this.voltage = voltage;
    }

    /** The advertised name: bike number, type letter, lock number. */
    public String getName() {
        return "bike:" + bikeNo + "L" + lockNo;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void connected(Link link) {
        this.link = link;
        heard = new byte[0];
    }

    public synchronized void disconnected() {
        link = null;
        heard = new byte[0];
    }

    /** One write from the app; a frame may take several. */
    public synchronized void received(byte[] value) {
        heard = join(heard, value);
        while (heard.length > 1 && heard.length >= (heard[1] & 0xFF)) {
            int length = Math.max(heard[1] & 0xFF, 1);
            byte[] frame = Arrays.copyOf(heard, length);
            heard = Arrays.copyOfRange(heard, length, heard.length);
            if (valid(frame)) {
                handle(frame[2], Arrays.copyOfRange(frame, 3, frame.length - 1));
            }
        }
    }

    /** The rider locks the bike: the ride's record is kept and the app told. */
    public synchronized void close() {
        if (!open) {
            return;
        }
        open = false;
        records.add(record(System.currentTimeMillis() / 1000));
        notify(frame(0x00, new byte[0]));
    }

    private void handle(int command, byte[] payload) {
        switch (command) {
            case 0x01:
                notify(frame(0x41, ByteBuffer.allocate(11).put((byte) 0).put(bcd("1154", 2)).put((byte) 0)
                        .putInt(mileage).put((byte) voltage).put((byte) (voltage >> 8)).put((byte) 0).array()));
                break;
            case 0x02:
                if (payload.length == 19) {
                    ByteBuffer order = ByteBuffer.wrap(payload, 6, 13);
                    start = order.getInt() & 0xFFFFFFFFL;
                    key = Arrays.copyOfRange(payload, 10, 19);
                    open = true;
                }
                notify(frame(0x42, new byte[]{(byte) (open ? 0 : 1)}));
                break;
            case 0x03:
                if (!records.isEmpty()) {
                    notify(records.get(0));
                }
                break;
            case 0x04:
                if (!records.isEmpty() && Arrays.equals(records.get(0), payload)) {
                    records.remove(0);
                }
                if (!records.isEmpty()) {
                    notify(records.get(0));
                } else if (link != null) {
                    link.drop();
                }
                break;
            default:
                break;
        }
    }

    private byte[] record(long now) {
        long seconds = Math.max(0, now - start);
        int price = FEN_PER_HALF_HOUR * (int) Math.max(1, (seconds + 1799) / 1800);
        ByteBuffer r = ByteBuffer.allocate(75);
        r.put((byte) HEAD).put((byte) 75).put((byte) 0x43).put((byte) ++serial);
        r.put(bcd(lockNo, 6));
        r.put(bcd(bikeNo + pad(lockNo, 11) + pad(String.valueOf(serial), 6), 13));
        r.order(ByteOrder.LITTLE_ENDIAN).putInt((int) now).order(ByteOrder.BIG_ENDIAN);
        r.put((byte) 1);
        r.position(52);
        r.put(bcd("1154", 2)).put(sign(Arrays.copyOf(r.array(), 52)));
        r.put((byte) 1);
        r.put((byte) (seconds >> 16)).put((byte) (seconds >> 8)).put((byte) seconds);
        r.put((byte) price).put((byte) (price >> 8));
        r.put(xor(r.array(), 74));
        return r.array();
    }

    /** 14 bytes of SHA-256 over the unlock key and the record's first 52 bytes. */
    private byte[] sign(byte[] head) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(key);
            return Arrays.copyOf(digest.digest(head), 14);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void notify(byte[] frame) {
        if (link == null) {
            return;
        }
        for (int i = 0; i < frame.length; i += PIECE) {
            link.send(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + PIECE)));
        }
    }

    private static byte[] frame(int command, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(HEAD);
        out.write(payload.length + 4);
        out.write(command);
        out.write(payload, 0, payload.length);
        out.write(xor(out.toByteArray(), payload.length + 3));
        return out.toByteArray();
    }

    private static boolean valid(byte[] frame) {
        return frame.length >= 4 && (frame[0] & 0xFF) == HEAD && frame[frame.length - 1] == xor(frame, frame.length - 1);
    }

    private static byte xor(byte[] bytes, int length) {
        byte x = 0;
        for (int i = 0; i < length; i++) {
            x ^= bytes[i];
        }
        return x;
    }

    /** Digits packed two a byte, zero-padded in front to the given byte count. */
    private static byte[] bcd(String digits, int bytes) {
        String all = pad(digits, bytes * 2);
        byte[] packed = new byte[bytes];
        for (int i = 0; i < bytes; i++) {
            packed[i] = (byte) Integer.parseInt(all.substring(2 * i, 2 * i + 2), 16);
        }
        return packed;
    }

    private static String pad(String digits, int length) {
        StringBuilder sb = new StringBuilder(digits);
        while (sb.length() < length) {
            sb.insert(0, '0');
        }
        return sb.substring(sb.length() - length);
    }

    private static byte[] join(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }
}
