/*
 * Checks the scan-to-rent path. A bike code read from a QR picture is looked up, and the BLE scan
 * that follows must pick that bike's lock even when another lock advertises more strongly. An
 * unknown code must show the server's answer, leave no scan running and start no screen.
 */
package com.dallevan.dc.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.lock.BikeLock;
import com.dallevan.dc.lock.LockRadio;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.start.ReceiverContextShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 24: a scanned bike code is turned into its lock number, which the BLE service looks for. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiverContextShadow.class)
public class ScanRentTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Rider.tearDown();
    }

    @Test
    public void scannedCodeFindsThatBikesLockAmongTwo() throws Exception {
        LockRadio near = LockRadio.install(new BikeLock("100000002", "860002", 1, 380), "C8:FD:19:B0:00:02", -50);
        // The near lock is stronger (-50 against -70), so finding the far one shows the choice
        // follows the scanned code, not the signal.
        LockRadio far = LockRadio.install(new BikeLock("100000001", "860001", 1, 370), "C8:FD:19:B0:00:01", -70);
        ActivityController<HomeActivity> home = Rider.signIn();

        // The bike code follows other text in the QR content, and 100000001 is the far lock's
        // bike.
        Rider.scan(home, "http://bike.example/qr?bike:100000001");
        Rider.waitFor(() -> {
            near.advertise();
            far.advertise();
            // peek leaves the Intent on the queue, so it can be taken off and inspected below.
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        }, "rent broadcast");
        Intent found = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("C8:FD:19:B0:00:01", found.getStringExtra("MAC"));
        home.newIntent(found);
        // Home must show the found message once it gets the Intent. The dialog text is the message
        // if the assertion fails.
        assertTrue(Rider.dialogText(), Rider.dialogText().startsWith("已搜索到"));
    }

    @Test
    public void unknownCodeShowsTheServersAnswerAndStopsScanning() throws Exception {
        LockRadio.install(new BikeLock("100000001", "860001", 1, 370), "C8:FD:19:B0:00:01", -70);
        ActivityController<HomeActivity> home = Rider.signIn();

        // 999999999 is not the bike of any installed lock.
        Rider.scan(home, "bike:999999999");
        Rider.waitFor(() -> Rider.dialogText().contains("非注册车辆"), "tip");
        // No scan callbacks left means the BLE scan was stopped after the server's answer.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
