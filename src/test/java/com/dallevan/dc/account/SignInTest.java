/*
 * Robolectric sign-in tests run on a fresh app state with a test server. They cover the
 * saved-phone path through Splash, which restores an unfinished ride from the user table, and the
 * refusal when the account is signed in on another device. They also cover the code button's
 * countdown and its failure cases, the step-by-step checks of the code login that end on Certify,
 * and the Complete screen followed by a second sign-in that goes straight Home with the account's
 * ID, deposit and balance.
 */
package com.dallevan.dc.account;

import static com.dallevan.dc.start.AppStart.DEVICE;
import static com.dallevan.dc.account.Accounts.ID_NUMBER;
import static com.dallevan.dc.start.AppStart.PHONE;
import static com.dallevan.dc.account.Accounts.tap;
import static com.dallevan.dc.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.activity.CertifyActivity;
import com.dallevan.dc.activity.CompleteActivity;
import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.activity.LoginActivity;
import com.dallevan.dc.activity.SplashActivity;
import com.dallevan.dc.base.database.UserDao;
import com.dallevan.dc.base.database.UserDaoImpl;
import com.dallevan.dc.base.model.UserModel;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.util.PhonePrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 (auto sign-in), 3 (SMS code), 4 (sign in with the code) and 16 (Complete). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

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
    public void savedPhoneSignsInRestoresTheRideAndOpensHome() throws Exception {
        AppStart.savedSignIn(PHONE, DEVICE);
        UserDao dao = UserDaoImpl.getInstance(RuntimeEnvironment.getApplication());
        UserModel ride = new UserModel(PHONE);
        // The row is inserted blank and the ride fields are written by update, because insert
        // never overwrites an existing row.
        dao.insert(ride);
        ride.bType = 1;
        ride.bikeCode = "100000002";
        ride.lockNo = "860002";
        // beginTime is stored as a string of milliseconds, and Splash must restore it as the long
        // asserted below.
        ride.beginTime = "1700000000000";
        dao.update(ride);

        AppStart.launch(SplashActivity.class, null);
        // Reads the intent Splash starts instead of following the screen, and checks its class
        // name.
        Intent next = Accounts.started();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, MyApplication.user.getAccountid());
        assertEquals(1, MyApplication.bType);
        assertEquals("100000002", MyApplication.bikeCode);
        assertEquals("860002", MyApplication.lockNo);
        assertEquals(1700000000000L, MyApplication.beginTime);
    }

    @Test
    public void signInRefusedForThisDeviceOpensLogin() throws Exception {
        // A device other than the one the server expects makes the saved sign-in fail, sends the
        // user to Login with a toast and finishes Splash.
        AppStart.savedSignIn(PHONE, "another-device");
        SplashActivity splash = AppStart.launch(SplashActivity.class, null);
        AppStart.follow(LoginActivity.class);
        assertEquals("手机号已在其他手机登录", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void codeButtonSendsTheCodeAndCountsDown() throws Exception {
        LoginActivity login = AppStart.launch(LoginActivity.class, null);
        type(login, R.id.etName, "13900000001");
        tap(login, R.id.btnCode);
        AppStart.until(() -> login.findViewById(R.id.btnLogin).isEnabled());
        assertNotNull(server.smsCode("13900000001"));
        TextView code = login.findViewById(R.id.btnCode);
        // During the countdown the button shows the sent text with the remaining count in
        // parentheses, and both the button and the phone field are disabled.
        assertTrue(code.getText().toString().startsWith("已发送("));
        assertFalse(code.isEnabled());
        assertFalse(login.findViewById(R.id.etName).isEnabled());
    }

    @Test
    public void codeRequestWithoutOrWithABadPhoneLeavesTheButtonReady() throws Exception {
        LoginActivity login = AppStart.launch(LoginActivity.class, null);
        TextView code = login.findViewById(R.id.btnCode);
        // With no phone typed, only the toast appears; no request is made and the button stays
        // ready.
        tap(login, R.id.btnCode);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(code.isEnabled());

        // A ten-digit phone makes the send fail. Afterwards the button is back to its initial
        // text, the phone field is editable again and login is still disabled.
        type(login, R.id.etName, "1390000000");
        tap(login, R.id.btnCode);
        AppStart.until(() -> code.isEnabled());
        assertEquals("验证码短信发送失败", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", code.getText().toString());
        assertTrue(login.findViewById(R.id.etName).isEnabled());
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
    }

    @Test
    public void signInWithTheCodeOpensCertifyForAnUnboundUser() throws Exception {
        LoginActivity login = AppStart.launch(LoginActivity.class, null);
        type(login, R.id.etName, PHONE);
        tap(login, R.id.btnCode);
        AppStart.until(() -> login.findViewById(R.id.btnLogin).isEnabled());
        // The checks come in order. A five-digit code is refused at once with no wait, then a
        // correct code without the ticked terms, then a wrong six-digit code, which the server
        // refuses, and finally the real code.
        type(login, R.id.etPwd, "12345");
        tap(login, R.id.btnLogin);
        assertEquals("验证码无效", ShadowToast.getTextOfLatestToast());
        String sms = server.smsCode(PHONE);
        type(login, R.id.etPwd, sms);
        tap(login, R.id.btnLogin);
        assertEquals("请同意下方的隐私条款", ShadowToast.getTextOfLatestToast());
        tap(login, R.id.layCause);
        // Uses "000000" as the wrong code unless the issued code happens to be "000000", in which
        // case it uses "111111", so the code can never match.
        type(login, R.id.etPwd, sms.equals("000000") ? "111111" : "000000");
        tap(login, R.id.btnLogin);
        // This refusal comes from the server, so the test waits for its toast.
        AppStart.until(() -> "验证码错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误，请重试", ShadowToast.getTextOfLatestToast());

        type(login, R.id.etPwd, sms);
        tap(login, R.id.btnLogin);
        AppStart.follow(CertifyActivity.class);
        // The unverified real-name toast explains why Certify opens instead of Home.
        assertEquals("实名未认证", ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, PhonePrefs.getPhone());
        // A code sign-in leaves the saved password as an empty string.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("alabike", 0).getString("pwd", null));
        assertEquals(PHONE, MyApplication.user.getAccountid());
    }

    @Test
    public void completeOpensHomeAndTheNextSignInGoesStraightHome() throws Exception {
        Accounts.signInWithCode(server, PHONE);
        CertifyActivity certify = AppStart.follow(CertifyActivity.class);
        type(certify, R.id.etName, "张三");
        type(certify, R.id.etCard, ID_NUMBER);
        tap(certify, R.id.btnBind);
        CompleteActivity complete = AppStart.follow(CompleteActivity.class);
        // Complete opens Home and finishes itself.
        tap(complete, R.id.btnComplete);
        AppStart.follow(HomeActivity.class);
        assertTrue(complete.isFinishing());

        // The second sign-in skips Certify because the account is now bound, and the user object
        // carries the ID, the deposit "199.00" and the balance "25.00" the server returned.
        Accounts.signInWithCode(server, PHONE);
        AppStart.follow(HomeActivity.class);
        assertEquals(ID_NUMBER, MyApplication.user.getIdBean().getIdnum());
        assertEquals("199.00", MyApplication.user.getForegift());
        assertEquals("25.00", MyApplication.user.getBalance());
    }
}
