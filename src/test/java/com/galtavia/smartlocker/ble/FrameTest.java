/*
 * Checks FrameUtil's building and checking of frames, and what BleCallbackDispatcher makes of each
 * lock reply. The dispatcher sends client callbacks to a CallbackLog registered in a
 * RemoteCallbackList, and service-side events to a listener that writes short strings into service
 * and keeps each record. The tests compare both logs. rideRecordArrivesInPieces has a BikeLock
 * produce a real ride record split over several frames.
 */
package com.galtavia.smartlocker.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.RemoteCallbackList;

import com.dallevan.dc.base.model.MeasureRecord;
import com.dallevan.dc.lock.BikeLock;
import com.galtavia.smartlocker.ble.aidl.BleCallback;
import com.galtavia.smartlocker.ble.common.BleState;
import com.galtavia.smartlocker.ble.common.ByteUtil;
import com.galtavia.smartlocker.ble.common.FrameUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The lock's frames: checks, and what the dispatcher makes of each reply and of a ride record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameTest {

    private final CallbackLog client = new CallbackLog();
    /**
     * Service-side events as short strings, such as "unlocked true" and "record false", in the
     * order they arrive.
     */
    private final List<String> service = new ArrayList<>();
    private final List<MeasureRecord> records = new ArrayList<>();
    private BleCallbackDispatcher dispatcher;

    @Before
    public void setUp() {
        RemoteCallbackList<BleCallback> callbacks = new RemoteCallbackList<>();
        callbacks.register(client);
        // A new dispatcher is built for each test, so no state carries over between tests.
        dispatcher = new BleCallbackDispatcher(callbacks);
        dispatcher.setListener(new BleCallbackDispatcher.BleEventListener() {
            @Override public void onReset() { service.add("reset"); }
            @Override public void onStatus(boolean success) { service.add("unlocked " + success); }
            @Override public void onData(boolean success, MeasureRecord model) { service.add("record " + success); records.add(model); }
            @Override public void onStopped() { service.add("stopped"); }
        });
    }

    @Test
    public void framesCarryCommandAndPayloadAndFailTheirChecks() {
        // Checks the exact bytes of a built frame, then that its command and payload read back
        // unchanged.
        byte[] frame = FrameUtil.build(0x42, new byte[]{0});
        assertEquals("A5054200E2", ByteUtil.bytesToHex(frame));
        assertTrue(FrameUtil.isValidFrame(frame));
        assertEquals(0x42, FrameUtil.getCommand(frame));
        assertArrayEquals(new byte[]{0}, FrameUtil.getPayload(frame));

        byte[] badSum = frame.clone();
        // Flipping one bit of the last byte breaks the check, and cutting the frame to 4 bytes
        // makes it too short.
        badSum[4] ^= 1;
        byte[] cut = Arrays.copyOf(frame, 4);
        assertFalse(FrameUtil.isValidFrame(badSum));
        assertFalse(FrameUtil.isValidFrame(cut));
        // Invalid frames are dropped silently: they produce neither client callbacks nor listener
        // events.
        dispatcher.onDataReceived(2, badSum);
        dispatcher.onDataReceived(2, cut);
        assertTrue(client.calls.isEmpty());
        assertTrue(service.isEmpty());
    }

    @Test
    public void infoUnlockAndResetReplies() {
        BluetoothDevice lock = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C8:FD:19:B0:00:01");
        shadowOf(lock).setName("bike:100000001L860001");
        // The device is selected before any info reply, and the bike number later reported in
        // onGetBike matches the one in its name.
        dispatcher.onDeviceSelected(lock);

        // A full info reply gives onGetBike. The short one gives onCmdError 65 (0x41) with its
        // payload in hex.
        dispatcher.onDataReceived(1, FrameUtil.build(0x41, ByteUtil.hexToBytes("0011540000001A2B720100")));
        dispatcher.onDataReceived(1, FrameUtil.build(0x41, ByteUtil.hexToBytes("0011")));
        // An unlock reply with payload 0 on channel 2 gives onCmdReply 66 (0x42), the event
        // "unlocked true" and sets BleState.isSwitched.
        dispatcher.onDataReceived(2, FrameUtil.build(0x42, new byte[]{0}));
        assertTrue(BleState.isSwitched);
        // Payload 1 is reported as an unlock error with that code and as "unlocked false". The
        // same command on channel 1 gives only a protocol error, with no listener event.
        dispatcher.onDataReceived(2, FrameUtil.build(0x42, new byte[]{1}));
        dispatcher.onDataReceived(1, FrameUtil.build(0x42, new byte[]{0}));
        // The 0x50 frame causes no client call, but it sends "reset" to the listener and clears
        // BleState.isSwitched.
        dispatcher.onDataReceived(1, FrameUtil.build(0x50, new byte[0]));
        assertFalse(BleState.isSwitched);

        assertEquals(Arrays.asList("onGetBike 1154 00001A2B 100000001 3.70", "onCmdError 65 读取车辆信息失败(0011)",
                "onCmdReply 66", "onCmdError 66 开锁失败(01)", "onCmdError 66 协议异常"), client.calls);
        assertEquals(Arrays.asList("unlocked true", "unlocked false", "reset"), service);
    }

    @Test
    public void rideRecordArrivesInPieces() {
        List<byte[]> air = new ArrayList<>();
        BikeLock lock = new BikeLock("100000001", "860001", 0, 370);
        lock.connected(new BikeLock.Link() {
            @Override public void send(byte[] value) { air.add(value); }
            @Override public void drop() { }
        });
        // The rental time is set 600 seconds in the past so the record's duration can be checked.
        long rented = System.currentTimeMillis() / 1000 - 600;
        // Sends command 2 with a 19-byte payload whose int at offset 6 is the rental time. The
        // lock's replies to it are then cleared from air.
        lock.received(FrameUtil.build(2, ByteBuffer.allocate(19).putInt(6, (int) rented).array()));
        air.clear();
        lock.close();
        lock.received(FrameUtil.build(3, new byte[0]));
        // Closing the lock and then sending command 3 makes it send the ride record as five
        // pieces.
        assertEquals(5, air.size());

        // All five pieces on channel 3 give "stopped" followed by a complete record, "record
        // true".
        for (byte[] piece : air) {
            dispatcher.onDataReceived(3, piece);
        }
        // One bit in the third piece is flipped, then pieces two to five are sent on channel 4.
        // The listener reports that record as "record false".
        air.get(2)[5] ^= 1;
        for (byte[] piece : air.subList(1, 5)) {
            dispatcher.onDataReceived(4, piece);
        }

        assertEquals(Arrays.asList("stopped", "record true", "record false"), service);
        MeasureRecord record = records.get(0);
        // The lock number is padded with zeros to 12 characters and the barcode to 11.
        assertEquals("000000860001", record.getLockNo());
        assertEquals("100000001", record.getBikeId());
        assertEquals("00000860001", record.getBarcode());
        assertFalse(record.isSuccess());
        assertEquals(record.getTimestamp(), record.getEndTime());
        // Allows a difference of 1 in case the clock ticks over to the next second during the
        // test.
        assertEquals(600, Long.parseLong(record.getEndTime()) - Long.parseLong(record.getStartTime()), 1);
        assertEquals("1.50", record.getPrice());
        assertEquals("1154", record.getVersion());
        // 150 hex characters, that is 75 bytes, starting with the record frame's header bytes.
        assertEquals(150, record.getPayload().length());
        assertTrue(record.getPayload().startsWith("A54B43"));
    }
}
