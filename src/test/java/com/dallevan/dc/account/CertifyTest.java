/*
 * Robolectric tests of the ID check screen reached after a code sign-in, each run on a fresh app
 * state with a test server started in setUp. They cover the empty-field toast, a refused ID
 * number, a bind that reaches Complete with RESULT_OK, the toolbar skip for an account without a
 * deposit that goes on to the deposit screen with type 0, and a bind attempted with the server
 * stopped, which still moves on as a cancelled result.
 */
package com.dallevan.dc.account;

import static com.dallevan.dc.account.Accounts.ID_NUMBER;
import static com.dallevan.dc.start.AppStart.PHONE;
import static com.dallevan.dc.account.Accounts.tap;
import static com.dallevan.dc.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

import com.dallevan.dc.R;
import com.dallevan.dc.activity.CertifyActivity;
import com.dallevan.dc.activity.CompleteActivity;
import com.dallevan.dc.activity.ForegiftActivity;
import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the ID check after the first sign-in, and its skip. */
@RunWith(RobolectricTestRunner.class)
public class CertifyTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.reset();
        server = AppStart.startServer();
    }

    @After
    public void tearDown() {
        // tearDown stops the server even when the test has already stopped it, so stop must
        // tolerate a second call.
        server.stop();
    }

    @Test
    public void nameAndIdNumberBindAndMoveOn() throws Exception {
        Accounts.signInWithCode(server, PHONE);
        CertifyActivity certify = AppStart.follow(CertifyActivity.class);
        // With both fields empty, only the toast follows and nothing moves on.
        tap(certify, R.id.btnBind);
        assertEquals("姓名或身份证号不能为空", ShadowToast.getTextOfLatestToast());
        type(certify, R.id.etName, "张三");
        // This number differs from ID_NUMBER only in its last digit and is refused. The wait is
        // needed because that toast only comes after the server answers.
        type(certify, R.id.etCard, "110101199003074257");
        tap(certify, R.id.btnBind);
        AppStart.until(() -> "实名认证失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("实名认证失败", ShadowToast.getTextOfLatestToast());

        // Only the number is replaced; the name typed earlier stays.
        type(certify, R.id.etCard, ID_NUMBER);
        tap(certify, R.id.btnBind);
        AppStart.follow(CompleteActivity.class);
        // RESULT_OK marks a real bind, while the skip paths below leave RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(certify).getResultCode());
    }

    @Test
    public void skipWithoutDepositGoesOnThroughTheDepositScreen() throws Exception {
        // A different phone is used here because the skip path needs an account that has paid no
        // deposit.
        Accounts.signInWithCode(server, "13900000003");
        CertifyActivity certify = AppStart.follow(CertifyActivity.class);
        AppStart.idle(200);
        Toolbar toolbar = certify.findViewById(R.id.toolbar);
        // The menu item is passed straight to onOptionsItemSelected instead of being clicked.
        certify.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.menu_certify));
        ForegiftActivity deposit = AppStart.follow(ForegiftActivity.class);
        assertEquals(0, deposit.getIntent().getIntExtra("type", -1));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(certify).getResultCode());
        assertTrue(certify.isFinishing());
        assertFalse(deposit.isFinishing()); // the deposit can be paid here, or skipped
        // Skipping the deposit as well ends on Home.
        deposit.onOptionsItemSelected(((Toolbar) deposit.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_foregift));
        AppStart.follow(HomeActivity.class);
    }

    @Test
    public void bindThatCannotReachTheServerMovesOnAsASkip() throws Exception {
        Accounts.signInWithCode(server, PHONE);
        CertifyActivity certify = AppStart.follow(CertifyActivity.class);
        AppStart.idle(200);
        type(certify, R.id.etName, "张三");
        type(certify, R.id.etCard, ID_NUMBER);
        // Stopping the server after the fields are filled makes the bind request fail, and the
        // screen then treats the failure as a skip.
        server.stop();
        tap(certify, R.id.btnBind);
        AppStart.follow(CompleteActivity.class); // the deposit is paid
        assertEquals(Activity.RESULT_CANCELED, shadowOf(certify).getResultCode());
    }
}
