/*
 * Shared helpers for the wallet tests. signIn resets the app, restores a saved login and walks
 * Splash, Home and Profile, and wallet goes one screen further. payDialog and confirmPayDialog
 * read and close the pay-result dialog. serverCall and ride talk to the API server over HTTP on
 * their own session, so a test can change the server's state, such as an open ride, outside the
 * app.
 */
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
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The seeded user's way to the money screens: Splash's auto sign-in, Home, Profile, Wallet. */
final class Wallets {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private Wallets() {
    }

    static ProfileActivity signIn() throws Exception {
        // Resets first because setUp methods call this after starting their server, and any state
        // left from an earlier launch must not carry into the new app.
        AppStart.reset();
        // a user who granted Home's start-up permissions on an earlier run
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The saved phone and device let Splash sign in by itself, without showing a login screen.
        AppStart.savedSignIn(AppStart.PHONE, AppStart.DEVICE);
        AppStart.launch(SplashActivity.class, null);
        HomeActivity home = AppStart.follow(HomeActivity.class);
        // A non-null foregift shows that Home has loaded the user. The Profile and pay screens
        // read MyApplication.user, so the helper waits for it.
        AppStart.until(() -> MyApplication.user.getForegift() != null);
        home.findViewById(R.id.btnLeft).performClick();
        return AppStart.follow(ProfileActivity.class);
    }

    static WalletActivity wallet() throws Exception {
        signIn().findViewById(R.id.layWallet).performClick();
        return AppStart.follow(WalletActivity.class);
    }

    /** Waits for the pay-result dialog (AppNavigator.showConfirmDialog) and gives its message. */
    static String payDialog() throws InterruptedException {
        // Only a showing dialog that contains tvTip counts. Any other dialog, such as an
        // AlertDialog without that view, keeps the wait going.
        AppStart.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvTip) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If the dialog is already dismissed when it is read, the method gives an empty string
        // instead of stale text.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.tvTip)).getText().toString() : "";
    }

    static void confirmPayDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.llConfirm).performClick();
    }

    /** One call to the stand-in server as the seeded user, on a session of its own. */
    static String serverCall(ApiServer server, String method, String params) throws Exception {
        // Makes two requests in order, UserLogin and then the requested method. Only the second
        // reply is returned.
        String cookie = null;
        String reply = null;
        for (String[] call : new String[][]{{"UserLogin", "{\"phone\":\"" + AppStart.PHONE + "\",\"devicenum\":\"" + AppStart.DEVICE + "\"}"}, {method, params}}) {
            HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/publicbike/APPController.do").openConnection();
            c.setDoOutput(true);
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            // The body is a JSON object with method and params, and params is inserted raw, so the
            // caller must pass valid JSON.
            c.getOutputStream().write(("{\"method\":\"" + call[0] + "\",\"params\":" + call[1] + "}").getBytes(StandardCharsets.UTF_8));
            reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // The session cookie is the name=value part of the login reply's Set-Cookie, before
            // the first semicolon. It is taken once and sent with the second request.
            cookie = cookie == null ? c.getHeaderField("Set-Cookie").split(";")[0] : cookie;
        }
        return reply;
    }

    /** A ride on a free bike, ended by the lock's record at the given price: one bill. */
    static void ride(ApiServer server, String price) throws Exception {
        // Rents the bike by its MAC field and then uploads a record ending now, in epoch seconds,
        // at the given price. The price string is inserted raw inside quotes.
        serverCall(server, "Rent", "{\"MAC\":\"100000001\"}");
        serverCall(server, "UploadRecord", "{\"bikeId\":\"100000001\",\"price\":\"" + price + "\",\"endTime\":\""
                + System.currentTimeMillis() / 1000 + "\"}");
    }
}
