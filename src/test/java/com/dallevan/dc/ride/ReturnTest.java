/*
 * Rides a bike, closes the app, shuts the lock, then starts the app again. It checks that the kept
 * record is sent, that the return panel shows meanwhile, and that Home ends on its main panel. It
 * then asks the server for the trade record to check the bike and the charge. Last, it delivers a
 * push message and checks the result dialog and the evaluation page that dialog leads to.
 */
package com.dallevan.dc.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dallevan.dc.R;
import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.activity.WebActivity;
import com.dallevan.dc.base.database.RecordDaoImpl;
import com.dallevan.dc.lock.BikeLock;
import com.dallevan.dc.lock.LockRadio;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.start.ReceiverContextShadow;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 27: a bike locked while the app was closed is returned when the app comes back: the lock's
 * record goes through db_record to the server, the return panel shows meanwhile, and the server's
 * "return" push shows the result, then the evaluation page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiverContextShadow.class)
public class ReturnTest {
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
    public void lockedBikeIsReturnedAndThePushShowsTheEvaluation() throws Exception {
        BikeLock lock = new BikeLock("100000001", "860001", 0x0304, 370);
        LockRadio radio = LockRadio.install(lock, "C8:FD:19:B0:00:01", -60);
        ActivityController<HomeActivity> home = Rider.rideAndLockAway(lock, radio);
        View panel = home.get().findViewById(R.id.layReturn);
        // The panel can show and hide between two polls, so each poll ORs its state into shown[0]
        // instead of checking once at the end.
        boolean[] shown = new boolean[1];
        Rider.waitFor(() -> {
            // The lock advertises again on every poll so the restarted BLE service can find it.
            radio.advertise();
            shown[0] |= panel.isShown();
            return home.get().findViewById(R.id.layHome).isShown();
        }, "returned");
        assertTrue(shown[0]);
        // Once the bike is returned, no record for the signed-in phone may be left in the local
        // record table.
        assertTrue(RecordDaoImpl.getInstance(RuntimeEnvironment.getApplication()).findByAccountId(AppStart.PHONE).isEmpty());
        // Rider.call signs in on a client of its own before asking. Only one ride was made, so
        // entry 0 of the list is that ride.
        JSONObject trade = Rider.call(AppStart.PHONE, "GetTradeRecord", "recordNum", 10, "pageNum", 0, "ID", 0)
                .getJSONObject("info").getJSONArray("recordList").getJSONObject(0);
        assertEquals("100000001", trade.getString("bikeNo"));
        // The charge is compared as the server's two-decimal string.
        assertEquals("1.50", trade.getString("tradeSum"));

        String url = "http://bike.example/evaluate?trade=1";
        // The payload is built the way the push SDK hands it over: the bytes of a JSON text with a
        // title, a type and an extra object holding the bike number and the page URL.
        PushManager.deliverMessage("task1", "msg1", new JSONObject().put("title", "还车成功").put("type", "1")
                .put("extra", new JSONObject().put("bikeId", "100000001").put("url", url)).toString().getBytes());
        Rider.waitFor(() -> Rider.dialogText().contains("还车成功"), "result dialog");
        Intent[] web = new Intent[1];
        // Other screens may be started before the web page, so every poll takes one Intent off the
        // queue and keeps only a WebActivity one.
        Rider.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && WebActivity.class.getName().equals(next.getComponent().getClassName())) {
                web[0] = next;
            }
            return web[0] != null;
        }, "evaluation page");
        assertEquals(url, web[0].getStringExtra("web_url"));
        assertEquals("用车评价", web[0].getStringExtra("title"));
    }
}
