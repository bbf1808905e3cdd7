/*
 * Implements BleCallback for tests. Each callback is recorded as one line, its name followed by
 * its arguments and separated by spaces, for example onCmdReply 66. The list is synchronized
 * because service and binder threads write to it while the test thread reads it. await polls the
 * list and lets the main looper run until the expected line shows up.
 */
package com.galtavia.smartlocker.ble;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galtavia.smartlocker.ble.aidl.BleCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** A client's BleCallback that writes down each call as one line: name and arguments. */
class CallbackLog extends BleCallback.Stub {
    /**
     * Tests compare against this list directly: FrameTest checks the whole sequence, and await
     * checks membership.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    /** Runs the main looper (and lets the service's other threads run) until the call is logged. */
    void await(String call) throws InterruptedException {
        // Runs at most 300 rounds. Each round advances the main looper by 100 ms and sleeps 20 ms
        // of real time, so the wait covers up to 30 s of looper time and about 6 s of wall time.
        for (int i = 0; i < 300 && !calls.contains(call); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // On failure the message shows every call logged so far, which makes a wrong or missing
        // argument easy to spot.
        assertTrue(call + " not in " + calls, calls.contains(call));
    }

    private void log(Object... call) {
        // String.valueOf prints booleans as true/false, ints in decimal and null as null, so
        // onRecordResult(true) becomes onRecordResult true.
        calls.add(Arrays.stream(call).map(String::valueOf).collect(Collectors.joining(" ")));
    }

    @Override public void onGetBike(String version, String mileage, String bikeNo, String voltage) { log("onGetBike", version, mileage, bikeNo, voltage); }
    @Override public void onReturnBike() { log("onReturnBike"); }
    @Override public void onConnectStart() { log("onConnectStart"); }
    @Override public void onMessage(String text) { log("onMessage", text); }
    @Override public void onRestoreState() { log("onRestoreState"); }
    @Override public void onConnectChanged(boolean connected, String address) { log("onConnectChanged", connected, address); }
    @Override public void onConnecting(String bikeNo) { log("onConnecting", bikeNo); }
    @Override public void onStatusReset() { log("onStatusReset"); }
    @Override public void onInitStatus() { log("onInitStatus"); }
    @Override public void onRecordResult(boolean ok) { log("onRecordResult", ok); }
    @Override public void onScanStart() { log("onScanStart"); }
    @Override public void onScanStop() { log("onScanStop"); }
    @Override public void onReturnReady() { log("onReturnReady"); }
    @Override public void onBleSupportChanged(boolean supported) { log("onBleSupportChanged", supported); }
    @Override public void onGetRecord(String a, String b, String c, String d, String e, String f, String g, String h) { log("onGetRecord", a, b, c, d, e, f, g, h); }
    @Override public void onCmdReply(int code) { log("onCmdReply", code); }
    @Override public void onCmdError(int code, String msg) { log("onCmdError", code, msg); }
}
