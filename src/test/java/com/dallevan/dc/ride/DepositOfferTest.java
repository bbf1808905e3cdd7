/*
 * Drives a rent attempt by a freshly registered phone through the same sign-in and BLE lock search
 * a rider uses, and checks the two dialogs Home shows in turn: first the refusal, then the offer
 * of the deposit screen. setUp starts the server that each test uses. tearDown stops that server
 * and calls Rider.tearDown to destroy Home, so no activity or service binding carries into the
 * next test.
 */
package com.dallevan.dc.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.dallevan.dc.activity.ForegiftActivity;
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
import org.robolectric.shadows.ShadowDialog;

/** Job 30: a rent refused for the deposit tells why, then offers the deposit screen with the amount owed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiverContextShadow.class)
public class DepositOfferTest {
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
    public void rentWithoutDepositOffersTheDepositScreen() throws Exception {
        String phone = "13900139000";
        // register() makes this phone a fresh account, and the test expects the server to refuse
        // that account's rent.
        Rider.register(server, phone);
        BikeLock lock = new BikeLock("100000001", "860001", 1, 370);
        LockRadio radio = LockRadio.install(lock, "C8:FD:19:B0:00:01", -60);
        ActivityController<HomeActivity> home = Rider.signIn(phone);

        Rider.findLock(home, radio);
        // The refusal must show before the offer, and the two waits in a row check that order.
        Rider.waitFor(() -> Rider.dialogText().contains("用户押金不足，不可租车"), "refusal");
        Rider.waitFor(() -> Rider.dialogText().contains("需要先充值押金，前往？"), "offer");
        // A refused rent must not have opened the lock.
        assertFalse(lock.isOpen());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        // The started-activity queue is polled inside waitFor because the click's handler may
        // start the screen only once the looper runs. The one-slot array lets the lambda hand the
        // Intent out.
        Rider.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, "deposit screen");
        Intent deposit = started[0];
        assertEquals(ForegiftActivity.class.getName(), deposit.getComponent().getClassName());
        // Besides the class, the screen gets a type of 1 and the amount owed as a two-decimal
        // string, under the key spelled forgift.
        assertEquals(1, deposit.getIntExtra("type", 0));
        assertEquals("199.00", deposit.getStringExtra("forgift"));
    }

    @Test
    public void refusalClosedEarlyLeavesTheOfferOpen() throws Exception {
        Rider.register(server, "13900139000");
        LockRadio radio = LockRadio.install(new BikeLock("100000001", "860001", 1, 370), "C8:FD:19:B0:00:01", -60);
        Rider.findLock(Rider.signIn("13900139000"), radio);
        Rider.waitFor(() -> Rider.dialogText().contains("用户押金不足，不可租车"), "refusal");
        // The refusal is cancelled before its time runs out, and the offer must still follow it.
        ShadowDialog.getLatestDialog().cancel();
        Rider.waitFor(() -> Rider.dialogText().contains("需要先充值押金，前往？"), "offer");
        // Waiting 2.5 s of wall time, which waitFor also advances on the looper, lets any delayed
        // action tied to the refusal fire. The offer must still be showing after that.
        long end = System.currentTimeMillis() + 2500;
        Rider.waitFor(() -> System.currentTimeMillis() > end, "the refusal's two seconds");
        assertTrue(Rider.dialogText().contains("需要先充值押金，前往？"));
    }
}
