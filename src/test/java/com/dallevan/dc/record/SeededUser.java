/*
 * Signs the seeded user in through the UI (reset, saved sign-in, Splash to Home, then Profile) and
 * creates rides straight against the API with an OkHttpClient. rides opens one session and, for
 * each ride, calls Rent and then UploadRecord with an end time that many minutes ahead. Every
 * request goes through call, which fails the test on any reply whose result is not 0, so setup
 * errors surface at the call that caused them.
 */
package com.dallevan.dc.record;

import com.dallevan.dc.R;
import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.activity.ProfileActivity;
import com.dallevan.dc.activity.SplashActivity;
import com.dallevan.dc.base.net.HttpClientFactory;
import com.dallevan.dc.ride.Rider;
import com.dallevan.dc.start.AppStart;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The seeded user signed in as the app does it: saved phone and installation id, then Splash. */
public final class SeededUser {

    private SeededUser() {
    }

    /** Saves phone and installation id and follows Splash to Home, on fresh static state. */
    public static HomeActivity home() throws Exception {
        // Reset comes first, so each call starts from fresh static state even when a test calls
        // home more than once.
        AppStart.reset();
        AppStart.savedSignIn(AppStart.PHONE, AppStart.DEVICE);
        AppStart.launch(SplashActivity.class, null);
        return AppStart.follow(HomeActivity.class);
    }

    /** Home's left button: the Profile screen, whose entries open the other screens. */
    public static ProfileActivity profile() throws Exception {
        // home signs in again before Profile opens.
        home().findViewById(R.id.btnLeft).performClick();
        return AppStart.follow(ProfileActivity.class);
    }

    /** Rides made as the lock reports them: Rent, then UploadRecord ending it minutes later at 30.265,120.158. */
    public static void rides(String bikeNo, int count, int minutes) throws Exception {
        // One client serves the whole loop, so every ride is made under the single UserLogin done
        // in session.
        OkHttpClient client = session();
        for (int i = 0; i < count; i++) {
            // Seconds since the epoch; with minutes = 10 the end time is now + 600.
            long now = System.currentTimeMillis() / 1000;
            // Rent sends the bike number under the MAC parameter.
            call(client, "Rent", "MAC", bikeNo);
            call(client, "UploadRecord", "bikeId", bikeNo, "endTime", String.valueOf(now + 60L * minutes),
                    "price", "1.50", "latitude", "30.265", "longitude", "120.158");
        }
    }

    /** A client signed in as the seeded user. */
    public static OkHttpClient session() throws Exception {
        OkHttpClient client = HttpClientFactory.create(RuntimeEnvironment.getApplication());
        // Logs in on this client before returning it, so later calls on it run as the seeded user.
        call(client, "UserLogin", "phone", AppStart.PHONE, "devicenum", AppStart.DEVICE);
        return client;
    }

    /** One API call that must succeed; params are name, value pairs. Gives the reply. */
    public static JSONObject call(OkHttpClient client, String method, Object... params) throws Exception {
        JSONObject reply = Rider.post(client, method, params);
        // Result 0 is success; anything else fails with the method name and the whole reply, and a
        // reply without result throws JSONException.
        if (reply.getInt("result") != 0) {
            throw new AssertionError(method + ": " + reply);
        }
        return reply;
    }

}
