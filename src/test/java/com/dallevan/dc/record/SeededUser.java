package com.dallevan.dc.record;

import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.activity.ProfileActivity;
import com.dallevan.dc.activity.SplashActivity;
import com.dallevan.dc.base.net.HttpClientFactory;
import com.dallevan.dc.base.util.InstallationId;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.util.AppConfig;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.PhonePrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.RuntimeEnvironment;

/** The seeded user signed in as the app does it: saved phone and installation id, then Splash. */
public final class SeededUser {

    public static final String PHONE = "13800138000";
    public static final String DEVICE = "0e5f7a52-1c6b-4d0e-9a51-3f2d7c8b9a01";

    private SeededUser() {
    }

    /** Saves phone and installation id and follows Splash to Home, on fresh static state. */
    public static HomeActivity home() throws Exception {
        reset();
        set(PhonePrefs.class, "appContext", RuntimeEnvironment.getApplication());
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "INSTALLATION"))) {
            out.write(DEVICE.getBytes());
        }
        PhonePrefs.setPhone(PHONE);
        AppStart.launch(SplashActivity.class, null);
        return AppStart.follow(HomeActivity.class);
    }

    /** Drops what a test leaves in static fields: screens, user, installation id, the DAOs' databases. */
    public static void reset() throws Exception {
        Collections.fill(AppNavigator.INSTANCE.iAllActi, null);
        MyApplication.user = null;
        set(InstallationId.class, "installationId", null);
        for (String dao : new String[]{"UserDaoImpl", "StationDaoImpl", "RecordDaoImpl"}) {
            set(Class.forName("com.dallevan.dc.base.database." + dao), "instance", null);
        }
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
        call(client, "UserLogin", "\"phone\":\"" + PHONE + "\",\"devicenum\":\"" + DEVICE + "\"");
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

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
