package com.dallevan.dc.record;

import com.dallevan.dc.R;
import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.activity.ProfileActivity;
import com.dallevan.dc.activity.SplashActivity;
import com.dallevan.dc.base.net.HttpClientFactory;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.util.AppConfig;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.RuntimeEnvironment;

/** The seeded user signed in as the app does it: saved phone and installation id, then Splash. */
public final class SeededUser {

    private SeededUser() {
    }

    /** Saves phone and installation id and follows Splash to Home, on fresh static state. */
    public static HomeActivity home() throws Exception {
        AppStart.reset();
        AppStart.savedSignIn(AppStart.PHONE, AppStart.DEVICE);
        AppStart.launch(SplashActivity.class, null);
        return AppStart.follow(HomeActivity.class);
    }

    /** Home's left button: the Profile screen, whose entries open the other screens. */
    public static ProfileActivity profile() throws Exception {
        home().findViewById(R.id.btnLeft).performClick();
        return AppStart.follow(ProfileActivity.class);
    }

    /** Rides made as the lock reports them: Rent, then UploadRecord ending it minutes later at 30.265,120.158. */
    public static void rides(String bikeNo, int count, int minutes) throws Exception {
        OkHttpClient client = session();
        for (int i = 0; i < count; i++) {
            long now = System.currentTimeMillis() / 1000;
            call(client, "Rent", "\"MAC\":\"" + bikeNo + "\"");
            call(client, "UploadRecord", "\"bikeId\":\"" + bikeNo + "\",\"endTime\":\"" + (now + 60L * minutes)
                    + "\",\"price\":\"1.50\",\"latitude\":\"30.265\",\"longitude\":\"120.158\"");
        }
    }

    /** A client signed in as the seeded user. */
    public static OkHttpClient session() throws Exception {
        OkHttpClient client = HttpClientFactory.create(RuntimeEnvironment.getApplication());
        call(client, "UserLogin", "\"phone\":\"" + AppStart.PHONE + "\",\"devicenum\":\"" + AppStart.DEVICE + "\"");
        return client;
    }

    /** One API call that must succeed; params is the inside of the params object. Gives the reply. */
    public static String call(OkHttpClient client, String method, String params) throws Exception {
        String body = "{\"method\":\"" + method + "\",\"params\":{" + params + "}}";
        Request request = new Request.Builder().url(AppConfig.getApiUrl())
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        try (Response response = client.newCall(request).execute()) {
            String text = response.body().string();
            if (!text.contains("\"result\":0")) {
                throw new AssertionError(method + ": " + text);
            }
            return text;
        }
    }

}
