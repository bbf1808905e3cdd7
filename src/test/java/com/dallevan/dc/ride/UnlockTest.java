/*
 * Exercises BLE unlock through Home. With two locks advertising, only the stronger one is rented
 * and opened, and the ride panel shows its bike and a seconds counter that keeps moving. A device
 * the system knows by no name must still be found by its advertisement. With Bluetooth off, the
 * app asks for it to be enabled and starts scanning only after the answer.
 */
package com.dallevan.dc.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import com.dallevan.dc.R;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 25: BLE unlock picks the nearest lock, rents its bike and opens it; the ride panel times the ride. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiverContextShadow.class)
public class UnlockTest {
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
    public void nearestLockIsRentedOpenedAndTimed() throws Exception {
        BikeLock near = new BikeLock("100000002", "860002", 0x0102, 380);
        BikeLock far = new BikeLock("100000001", "860001", 0x0304, 370);
        // -50 beats -70, so near is expected to be picked.
        LockRadio nearRadio = LockRadio.install(near, "C8:FD:19:B0:00:02", -50);
        LockRadio farRadio = LockRadio.install(far, "C8:FD:19:B0:00:01", -70);
        ActivityController<HomeActivity> home = Rider.signIn();

        Rider.unlock(home, near, nearRadio, farRadio);
        // Only the chosen lock may open.
        assertFalse(far.isOpen());
        assertEquals("自行车开锁成功", ShadowToast.getTextOfLatestToast());
        Activity screen = home.get();
        assertEquals("100000002", ((TextView) screen.findViewById(R.id.tvBikeNo)).getText().toString());
        TextView seconds = screen.findViewById(R.id.tv_distancetime);
        String first = seconds.getText().toString();
        // The counter must change while waitFor moves the looper on, which shows a timer is
        // running and the value is not fixed.
        Rider.waitFor(() -> !first.equals(seconds.getText().toString()), "timer ticks");
        // For a ride this short the unit is still seconds.
        assertEquals("秒", ((TextView) screen.findViewById(R.id.tv_timeunit)).getText().toString());
    }

    @Test
    public void lockTheSystemHasNoNameForIsFoundByItsAdvertisedName() throws Exception {
        LockRadio radio = LockRadio.install(new BikeLock("100000001", "860001", 1, 370), "C8:FD:19:B0:00:01", -60);
        // The device now reports no name, so the lock can only be recognised by its advertised
        // name; findLock returning is the check.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C8:FD:19:B0:00:01")).setName(null);
        Rider.findLock(Rider.signIn(), radio);
    }

    @Test
    public void bluetoothOffIsAskedForThenTheScanStarts() throws Exception {
        LockRadio.install(new BikeLock("100000001", "860001", 1, 370), "C8:FD:19:B0:00:01", -60);
        ActivityController<HomeActivity> home = Rider.signIn();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is switched off only after sign-in, because signIn's wait needs the BLE device
        // to be set.
        shadowOf(adapter).setEnabled(false);

        home.get().findViewById(R.id.layBle).performClick();
        // Instead of scanning, the tap must start the enable request for a result.
        ShadowActivity.IntentForResult ask = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        // The adapter is enabled before the result is delivered, as the system would do when the
        // user agrees.
        shadowOf(adapter).setEnabled(true);
        shadowOf(home.get()).receiveResult(ask.intent, Activity.RESULT_OK, null);
        // The scan must start once the granted result arrives.
        Rider.waitFor(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty(), "scanning");
        assertTrue(Rider.dialogText().contains("正在搜索附近的车辆"));
    }
}
