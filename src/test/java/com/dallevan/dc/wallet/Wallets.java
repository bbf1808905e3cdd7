package com.dallevan.dc.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.activity.ProfileActivity;
import com.dallevan.dc.activity.SplashActivity;
import com.dallevan.dc.activity.WalletActivity;
import com.dallevan.dc.base.database.RecordDaoImpl;
import com.dallevan.dc.base.database.StationDaoImpl;
import com.dallevan.dc.base.database.UserDaoImpl;
import com.dallevan.dc.base.util.InstallationId;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.util.PhonePrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The seeded user's way to the money screens: Splash's auto sign-in, Home, Profile, Wallet. */
final class Wallets {

    static final String PHONE = "13800138000";
    static final String DEVICE = "0e5f7a52-1c6b-4d0e-9a51-3f2d7c8b9a01";

    private Wallets() {
    }

    /** Drops what an earlier test's application left in static fields: installation id, DAOs. */
    static void forget() throws Exception {
        for (Class<?> c : new Class<?>[]{InstallationId.class, UserDaoImpl.class, StationDaoImpl.class, RecordDaoImpl.class}) {
            Field f = c.getDeclaredField(c == InstallationId.class ? "installationId" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static ProfileActivity signIn() throws Exception {
        forget();
        // a user who granted Home's start-up permissions on an earlier run
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        PhonePrefs.setPhone(PHONE);
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "INSTALLATION"))) {
            out.write(DEVICE.getBytes(StandardCharsets.US_ASCII));
        }
        AppStart.launch(SplashActivity.class, null);
        HomeActivity home = AppStart.follow(HomeActivity.class);
        until(() -> MyApplication.user.getForegift() != null);
        home.findViewById(R.id.btnLeft).performClick();
        return AppStart.follow(ProfileActivity.class);
    }

    static WalletActivity wallet() throws Exception {
        signIn().findViewById(R.id.layWallet).performClick();
        return AppStart.follow(WalletActivity.class);
    }

    /** Idles the app until the condition holds, for at most five seconds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            AppStart.idle(25);
        }
    }

    /** Waits for the pay-result dialog (AppNavigator.showConfirmDialog) and gives its message. */
    static String payDialog() throws InterruptedException {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvTip) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.tvTip)).getText().toString() : "";
    }

    static void confirmPayDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.llConfirm).performClick();
    }

    /** One call to the stand-in server as the seeded user, on a session of its own. */
    static String serverCall(ApiServer server, String method, String params) throws Exception {
        String cookie = null;
        String reply = null;
        for (String[] call : new String[][]{{"UserLogin", "{\"phone\":\"" + PHONE + "\",\"devicenum\":\"" + DEVICE + "\"}"}, {method, params}}) {
            HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/publicbike/APPController.do").openConnection();
            c.setDoOutput(true);
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            c.getOutputStream().write(("{\"method\":\"" + call[0] + "\",\"params\":" + call[1] + "}").getBytes(StandardCharsets.UTF_8));
            reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            cookie = cookie == null ? c.getHeaderField("Set-Cookie").split(";")[0] : cookie;
        }
        return reply;
    }

    /** A ride on a free bike, ended by the lock's record at the given price: one bill. */
    static void ride(ApiServer server, String price) throws Exception {
        serverCall(server, "Rent", "{\"MAC\":\"100000001\"}");
        serverCall(server, "UploadRecord", "{\"bikeId\":\"100000001\",\"price\":\"" + price + "\",\"endTime\":\""
                + System.currentTimeMillis() / 1000 + "\"}");
    }
}
