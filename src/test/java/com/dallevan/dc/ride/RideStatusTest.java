/*
 * Seeds the local user table with a ride state before sign-in and checks how Home reconciles it
 * with the server. A ride the server still has is shown and written back with the server's bike
 * and lock. A ride the server has ended is cleared. keep() writes the row for AppStart.PHONE
 * through UserDaoImpl, and kept() reads it back.
 */
package com.dallevan.dc.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.base.database.UserDaoImpl;
import com.dallevan.dc.base.model.UserModel;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.start.ReceiverContextShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 26: at sign-in the ride kept in db_user is restored, refreshed from GetUserTradeStatus and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiverContextShadow.class)
public class RideStatusTest {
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

    /**
     * Stores a kept ride with an empty lock number and trade time. beginTime is kept as a
     * millisecond string, the same form the checks later parse back.
     */
    private void keep(int bType, String bikeCode, long beginTime) {
        UserModel kept = new UserModel(AppStart.PHONE);
        kept.bType = bType;
        kept.bikeCode = bikeCode;
        kept.lockNo = "";
        kept.lastTradeTime = "";
        kept.beginTime = String.valueOf(beginTime);
        UserDaoImpl.getInstance(RuntimeEnvironment.getApplication()).insert(kept);
        UserDaoImpl.getInstance(RuntimeEnvironment.getApplication()).update(kept);
    }

    private UserModel kept() {
        return UserDaoImpl.getInstance(RuntimeEnvironment.getApplication()).findByAccountId(AppStart.PHONE);
    }

    @Test
    public void rideGoingOnIsShownWithTheServersBikeAndItsStartKept() throws Exception {
        long begin = System.currentTimeMillis();
        // Rents bike 100000003 on the server directly, with the timestamp in seconds. The server
        // then has a running ride, while the local row holds no bike code.
        Rider.call(AppStart.PHONE, "Rent", "version", "1154", "MAC", "100000003", "keySource", "1", "timestamp", begin / 1000);
        keep(1, "", begin);
        // After this 2.5 s pause, a start time taken at sign-in would be about 2500 ms off and
        // fail the 1500 ms check below. So the check proves the start time of the rent is kept.
        Thread.sleep(2500);
        Activity home = Rider.signIn().get();

        assertEquals("100000003", ((TextView) home.findViewById(R.id.tvBikeNo)).getText().toString());
        UserModel saved = kept();
        assertEquals(1, saved.bType);
        assertEquals("100000003", saved.bikeCode);
        assertEquals("860003", saved.lockNo);
        long savedBegin = Long.parseLong(saved.beginTime);
        // The message shows how many milliseconds the saved start lies before the real one.
        assertTrue(begin - savedBegin + " ms earlier", Math.abs(savedBegin - begin) < 1500);
    }

    @Test
    public void rideTheServerHasEndedIsClearedFromTheScreenAndDbUser() throws Exception {
        // The local row claims a ride on bike 100000001, but no rent was ever made on the server.
        keep(1, "100000001", System.currentTimeMillis());
        Activity home = Rider.signIn().get();

        assertTrue(home.findViewById(R.id.layHome).isShown());
        assertEquals(0, kept().bType);
        assertEquals("", kept().bikeCode);
    }
}
