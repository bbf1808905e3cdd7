/*
 * Checks that the rent broadcast, sent while the station screen is in front, finishes that screen
 * and starts Home again with the scan's MAC and count plus the flags Home reads. The test then
 * plays the system's part, moving both screens' lifecycles by hand, and checks that Home ends up
 * showing its main panel.
 */
package com.dallevan.dc.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dallevan.dc.R;
import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.activity.StationActivity;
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

/** Job 40: the BLE service's rent broadcast, heard on another screen, brings Home back with the scan result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiverContextShadow.class)
public class RentBroadcastTest {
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
    public void rentBroadcastOnTheStationScreenBringsHomeBack() throws Exception {
        ActivityController<HomeActivity> home = Rider.signIn();
        home.get().findViewById(R.id.laySite).performClick();
        // Tapping the site entry makes Home start StationActivity, and open() builds that screen
        // over Home as the system would.
        ActivityController<StationActivity> station = Rider.open(home, StationActivity.class);

        // as BleService tells of the bikes its scan found
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.dallevan.dc.action.rent")
                .putExtra("size", 2).putExtra("MAC", "C8:FD:19:B0:00:01"));
        // next() waits for the restart of Home that the broadcast triggers and takes its Intent
        // off the queue.
        Intent back = Rider.next("Home");
        assertTrue(station.get().isFinishing());
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("Crop", false));
        assertEquals("1", back.getStringExtra("type"));
        assertEquals("C8:FD:19:B0:00:01", back.getStringExtra("MAC"));
        assertEquals(2, back.getIntExtra("size", 0));
        // Same order the system uses: the old screen pauses, Home gets the new Intent and comes
        // back, and only then is the finishing screen stopped and destroyed.
        station.pause();
        home.newIntent(back).restart().resume();
        station.stop().destroy();
        assertTrue(home.get().findViewById(R.id.layHome).isShown());
    }
}
