package com.dallevan.dc.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.activity.LoginActivity;
import com.dallevan.dc.activity.ProfileActivity;
import com.dallevan.dc.activity.SplashActivity;
import com.dallevan.dc.base.database.StationDaoImpl;
import com.dallevan.dc.base.database.UserDaoImpl;
import com.dallevan.dc.base.util.InstallationId;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.util.AppState;
import com.dallevan.dc.util.DialogUtils;
import com.dallevan.dc.util.PhonePrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Steps the sign-in and profile tests share: fresh static state and the app's own ways in. */
final class Accounts {

    static final String PHONE = "13800138000";
    static final String DEVICE = "0e5f7a52-1c6b-4d0e-9a51-3f2d7c8b9a01";
    static final String ID_NUMBER = "110101199003074258";

    private Accounts() {
    }

    /** Robolectric keeps static fields between tests: drop what an earlier test left. */
    static void reset() throws Exception {
        set(InstallationId.class, "installationId", null);
        set(UserDaoImpl.class, "instance", null);
        set(StationDaoImpl.class, "instance", null);
        set(PhonePrefs.class, "appContext", RuntimeEnvironment.getApplication());
        MyApplication.user = null;
        MyApplication.bType = 0;
        MyApplication.bikeCode = "";
        MyApplication.lockNo = "";
        MyApplication.beginTime = 0;
        AppState.currentAddress = "";
        DialogUtils.dismissAll();
    }

    /** The saved phone and installation id of a device that signed in before. */
    static void savedSignIn(String phone, String device) throws Exception {
        File id = new File(RuntimeEnvironment.getApplication().getFilesDir(), "INSTALLATION");
        try (FileOutputStream out = new FileOutputStream(id)) {
            out.write(device.getBytes());
        }
        PhonePrefs.setPhone(phone);
    }

    /** Splash's auto sign-in of the seeded user, then Home's profile button. */
    static ProfileActivity profile() throws Exception {
        savedSignIn(PHONE, DEVICE);
        AppStart.launch(SplashActivity.class, null);
        HomeActivity home = AppStart.follow(HomeActivity.class);
        tap(home, R.id.btnLeft);
        ProfileActivity profile = AppStart.follow(ProfileActivity.class);
        AppStart.idle(200);
        return profile;
    }

    /** Login: the phone, its SMS code and the ticked terms, then the login button. */
    static LoginActivity signInWithCode(ApiServer server, String phone) throws Exception {
        LoginActivity login = AppStart.launch(LoginActivity.class, null);
        type(login, R.id.etName, phone);
        tap(login, R.id.btnCode);
        until(() -> login.findViewById(R.id.btnLogin).isEnabled());
        type(login, R.id.etPwd, server.smsCode(phone));
        tap(login, R.id.layCause);
        tap(login, R.id.btnLogin);
        return login;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps a view; screens started before it (permission requests) are dropped first. */
    static void tap(Activity screen, int id) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        screen.findViewById(id).performClick();
    }

    /** The next screen the app starts, waited for. */
    static Intent started() throws Exception {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            AppStart.idle(25);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            AppStart.idle(25);
        }
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
