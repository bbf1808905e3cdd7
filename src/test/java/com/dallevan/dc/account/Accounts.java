/*
 * Helpers the account tests share to reach screens the way a user would. profile goes from the
 * saved sign-in through Splash and Home to Profile. signInWithCode types a phone, asks for a code,
 * waits for the login button, types the code the test server issued, ticks the terms and logs in.
 * type and tap act on views by id, and started polls for the next activity the app launches.
 * Callers reset AppStart first and, for signInWithCode, pass a running server.
 */
package com.dallevan.dc.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dallevan.dc.R;
import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.activity.LoginActivity;
import com.dallevan.dc.activity.ProfileActivity;
import com.dallevan.dc.activity.SplashActivity;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;

import org.robolectric.RuntimeEnvironment;

/** Steps the sign-in and profile tests share: fresh static state and the app's own ways in. */
final class Accounts {

    static final String ID_NUMBER = "110101199003074258";

    /**
     * Not instantiable; every member is static.
     */
    private Accounts() {
    }

    /** Splash's auto sign-in of the seeded user, then Home's profile button. */
    static ProfileActivity profile() throws Exception {
        // The stored phone and device are seeded before Splash starts so it can sign in without
        // any input.
        AppStart.savedSignIn(AppStart.PHONE, AppStart.DEVICE);
        AppStart.launch(SplashActivity.class, null);
        HomeActivity home = AppStart.follow(HomeActivity.class);
        tap(home, R.id.btnLeft);
        ProfileActivity profile = AppStart.follow(ProfileActivity.class);
        // Idles 200 ms before handing the screen back so the work Profile starts on opening has
        // run.
        AppStart.idle(200);
        return profile;
    }

    /** Login: the phone, its SMS code and the ticked terms, then the login button. */
    static LoginActivity signInWithCode(ApiServer server, String phone) throws Exception {
        LoginActivity login = AppStart.launch(LoginActivity.class, null);
        type(login, R.id.etName, phone);
        tap(login, R.id.btnCode);
        // Waiting for the login button to be enabled ensures the server has answered the code
        // request and holds a code for this phone.
        AppStart.until(() -> login.findViewById(R.id.btnLogin).isEnabled());
        type(login, R.id.etPwd, server.smsCode(phone));
        // Tapping this row ticks the terms box; without it the login is refused with a toast.
        tap(login, R.id.layCause);
        tap(login, R.id.btnLogin);
        return login;
    }

    /**
     * Sets the text directly, with no key events, so only text-change handling runs.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps a view; screens started before it (permission requests) are dropped first. */
    static void tap(Activity screen, int id) {
        // Clearing first means getNextStartedActivity afterwards reports only what this tap
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        screen.findViewById(id).performClick();
    }

    /** The next screen the app starts, waited for. */
    static Intent started() throws Exception {
        Intent next = null;
        // Polls up to 200 times at 25 ms, about 5 seconds in all, and returns null if nothing was
        // started.
        for (int i = 0; i < 200 && next == null; i++) {
            AppStart.idle(25);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

}
