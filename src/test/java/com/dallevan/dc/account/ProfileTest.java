/*
 * Robolectric tests of the Profile screen, each opened through Accounts.profile on a fresh app
 * state with a running test server. The first checks the account fields and that each entry row
 * starts its own screen, including the two Web screens with their titles and the help page
 * address. The second drives the bind-ID dialog through a refused number and then an accepted one.
 * The third signs out through the confirm dialog and checks that the stored sign-in, the user id
 * and the saved password are all emptied.
 */
package com.dallevan.dc.account;

import static com.dallevan.dc.account.Accounts.ID_NUMBER;
import static com.dallevan.dc.start.AppStart.PHONE;
import static com.dallevan.dc.account.Accounts.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.activity.AboutActivity;
import com.dallevan.dc.activity.CarRecordActivity;
import com.dallevan.dc.activity.FeedbackQueryActivity;
import com.dallevan.dc.activity.LoginActivity;
import com.dallevan.dc.activity.PackageActivity;
import com.dallevan.dc.activity.ProfileActivity;
import com.dallevan.dc.activity.StationStoreActivity;
import com.dallevan.dc.activity.WalletActivity;
import com.dallevan.dc.activity.WebActivity;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 34 (Profile), 9 (its bind-ID dialog) and 7 (sign out), reached by Splash's auto sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.reset();
        server = AppStart.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void profileShowsTheAccountAndEachEntryOpensItsScreen() throws Exception {
        ProfileActivity profile = Accounts.profile();
        assertEquals(PHONE, text(profile, R.id.tvAccount));
        // Before any bind, the IC state shows the unbound text and the discount shows the
        // profile_no_check string.
        assertEquals("未绑定", text(profile, R.id.tvICState));
        assertEquals(profile.getString(R.string.profile_no_check), text(profile, R.id.tvDiscount));

        // entries and screens are parallel arrays, where the same index pairs a row with the
        // screen it must open; a new row must be added to both at the same position.
        int[] entries = {R.id.layRecord, R.id.layWallet, R.id.layStore, R.id.layDiscount, R.id.layFeedback, R.id.layAbout};
        Class<?>[] screens = {CarRecordActivity.class, WalletActivity.class, StationStoreActivity.class,
                PackageActivity.class, FeedbackQueryActivity.class, AboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            tap(profile, entries[i]);
            // asSubclass narrows the Class<?> element to an Activity type so it can be passed to
            // follow.
            AppStart.follow(screens[i].asSubclass(Activity.class));
        }
        // The help and message rows both open WebActivity, so they are told apart by the toolbar
        // title.
        tap(profile, R.id.layGuide);
        WebActivity help = AppStart.follow(WebActivity.class);
        assertEquals(profile.getString(R.string.help), text(help, R.id.toolbar_title));
        // The help page address is the test server's base URL plus a fixed path, so it follows
        // whatever port the server got.
        assertEquals(server.getBaseUrl() + "/publicbike/jsp/rentHelp.jsp",
                shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
        tap(profile, R.id.layMessage);
        WebActivity notices = AppStart.follow(WebActivity.class);
        assertEquals(profile.getString(R.string.carremind), text(notices, R.id.toolbar_title));
    }

    @Test
    public void bindDialogSendsItsFieldsAndShowsTheBoundId() throws Exception {
        ProfileActivity profile = Accounts.profile();
        bind(profile, "110101199003074257");
        // The result dialog appears only after the server answers, so the test waits for its
        // message view.
        AppStart.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg) != null);
        assertEquals("实名认证失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString());
        // A refused bind leaves the IC state unbound.
        assertEquals("未绑定", text(profile, R.id.tvICState));

        bind(profile, ID_NUMBER);
        // The IC row is disabled once a bind succeeds, so that state serves as the signal to stop
        // waiting.
        AppStart.until(() -> !profile.findViewById(R.id.layIC).isEnabled());
        assertEquals(ID_NUMBER, text(profile, R.id.tvICState));
        assertEquals(profile.getString(R.string.ic_unbind), text(profile, R.id.tvICBind));
        // After a bind, the discount text changes from the no-check string to "1.0".
        assertEquals("1.0", text(profile, R.id.tvDiscount));
    }

    @Test
    public void exitSignsOutClearsTheStoredStateAndOpensLogin() throws Exception {
        ProfileActivity profile = Accounts.profile();
        // The stored login request holds the phone, which shows Profile was reached through the
        // saved sign-in.
        assertTrue(AppState.loginRequest.contains(PHONE));
        // Exit only asks first; the dialog's positive button does the sign-out.
        tap(profile, R.id.layExit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.follow(LoginActivity.class);
        // These values are emptied to "" rather than removed, and a removed "pwd" would read back
        // as null instead.
        assertEquals("", AppState.loginRequest);
        assertEquals("", MyApplication.user.getAccountid());
        assertEquals("", RuntimeEnvironment.getApplication()
                .getSharedPreferences("alabike", Context.MODE_PRIVATE).getString("pwd", null));
    }

    private static void bind(ProfileActivity profile, String idNumber) throws Exception {
        // Opens the dialog, idles 50 ms so it is showing, fills in the name and number, and
        // presses its positive button.
        tap(profile, R.id.layIC);
        AppStart.idle(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etRealName)).setText("张三");
        ((EditText) dialog.findViewById(R.id.etIdNum)).setText(idNumber);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(Activity screen, int id) {
        // Reads a TextView's text as a plain String.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
