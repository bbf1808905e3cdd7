/*
 * Calls ApiService's server methods and checks the parsed replies, using the client
 * HttpClientFactory builds against the server AppStart starts for each test. ApiService posts
 * every reply to an Otto bus inside an EventRelayHost.Box. The test registers itself on that bus
 * and collects each boxed value in results. await runs one call and pumps the main looper until a
 * result arrives, so the calls are used as if they were synchronous. tearDown stops the server and
 * clears the server property and the stored login request, so each test starts signed out.
 */
package com.dallevan.dc.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.dallevan.dc.base.net.HttpClientFactory;
import com.dallevan.dc.beans.BillBean;
import com.dallevan.dc.beans.FileBean;
import com.dallevan.dc.beans.RecordBean;
import com.dallevan.dc.bus.EventRelayHost;
import com.dallevan.dc.http.rdata.BillBeanList;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RBikeList;
import com.dallevan.dc.http.rdata.RFileBean;
import com.dallevan.dc.http.rdata.RGetBalance;
import com.dallevan.dc.http.rdata.RGetUserTradeStatus;
import com.dallevan.dc.http.rdata.RRent;
import com.dallevan.dc.http.rdata.RStringData;
import com.dallevan.dc.http.rdata.RUserLogin;
import com.dallevan.dc.http.rdata.RecordBeanList;
import com.dallevan.dc.http.rdata.RetData;
import com.dallevan.dc.record.SeededUser;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.util.AppConfig;
import com.dallevan.dc.util.AppState;
import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The app's server calls through ApiService, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiServiceTest {

    /**
     * The seeded account, whose balance, deposit and voucher are read in balanceAfterLogin.
     */
    private static final String PHONE = "13800138000";

    /**
     * Lets await take lambdas whose calls throw checked exceptions.
     */
    private interface Call {
        void run() throws Exception;
    }

    private ApiServer server;
    private Bus bus;
    private OkHttpClient client;
    private ApiService api;
    /**
     * Filled by onResult, and cleared and read by await for every call.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        bus = new Bus();
        bus.register(this);
        // The same kind of client the app builds; it keeps the session cookie from login, which
        // later calls in a test rely on.
        client = HttpClientFactory.create(RuntimeEnvironment.getApplication());
        api = new ApiService(bus, client, new Gson());
    }

    @After
    public void tearDown() {
        server.stop();
        // Removes the server address property and the saved login request, so the next test cannot
        // reuse either.
        System.clearProperty(AppConfig.SERVER_PROPERTY);
        AppState.loginRequest = "";
    }

    @Subscribe
    public void onResult(EventRelayHost.Box<?> box) {
        // Each Box posted on the bus lands here; its value is the parsed reply, or an ErrorData
        // when the call failed.
        results.add(box.value);
    }

    @Test
    public void signInWithSmsCodeStartsASession() throws Exception {
        String phone = "13900000001";
        // The server records the SMS code it sends, and smsCode reads that code back so the test
        // can register with it.
        RetData sent = await(() -> api.sendCode(1, phone));
        assertEquals(0, sent.getResult());
        String code = server.smsCode(phone);
        RetData registered = await(() -> api.register(1, phone, "device-1", code));
        assertEquals(0, registered.getResult());
        // Request code 102 identifies the register reply.
        assertEquals(102, registered.getReqCode());
        // No line logged under the http tag may contain the code, so the request logging leaves
        // that code out.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("http")) {
            assertFalse(item.msg.contains(code));
        }
        RGetBalance balance = await(() -> api.getBalance(1));
        // A newly registered account starts with a deposit of 0.00.
        assertEquals("0.00", balance.getInfo().getForegift());
    }

    @Test
    public void balanceAfterLogin() throws Exception {
        RUserLogin login = await(() -> api.login(2, PHONE, AppStart.DEVICE));
        assertEquals(0, login.getResult());
        RGetBalance balance = await(() -> api.getBalance(2));
        // These values are the ones held on the server for the seeded account.
        assertEquals("25.00", balance.getInfo().getBalance());
        assertEquals("199.00", balance.getInfo().getForegift());
        assertEquals("5.00", balance.getInfo().getVoucher());
    }

    @Test
    public void nearbyBikesNearestFirst() throws Exception {
        login();
        // The position goes as longitude then latitude strings, followed by the time in seconds;
        // three bikes come back, and the nearest is first.
        RBikeList list = await(() -> api.getBikeList(3, "120.163900", "30.259300", now()));
        assertEquals(3, list.getInfo().getBikeList().size());
        assertEquals("100000001", list.getInfo().getBikeList().get(0).getBikeno());
        assertEquals("HZ0001", list.getInfo().getSiteList().get(0).getStationCode());
        // The first station, HZ0001, holds two bikes.
        assertEquals(2, list.getInfo().getSiteList().get(0).getBikeNum());
    }

    @Test
    public void rentOpensATrade() throws Exception {
        login();
        // Rents bike 100000002, passing a time in seconds cast to int; the reply must carry at
        // least one key.
        RRent rent = await(() -> api.rentBike(4, "1154", "100000002", "00001a2b", (int) now()));
        assertEquals(0, rent.getResult());
        assertTrue(!rent.getRent().getKeys().isEmpty());
        // A trade status of 1, with the rented bike, its lock and the same trade id, shows that
        // the rent opened a trade on the server.
        RGetUserTradeStatus status = await(() -> api.getUserTradeStatus(4, 0, "", ""));
        assertEquals(1, status.getInfo().getUserTradeStatus());
        assertEquals("100000002", status.getInfo().getBikeNo());
        assertEquals("860002", status.getInfo().getLockNo());
        assertEquals(rent.getRent().getTradeId(), status.getInfo().getTradeId());
    }

    @Test
    public void rentWithoutDepositGivesTheDepositHint() throws Exception {
        String phone = "13900000002";
        await(() -> api.sendCode(5, phone));
        await(() -> api.register(5, phone, "device-2", server.smsCode(phone)));
        // A new account has paid no deposit, so the rent is refused with result -8 and request
        // code 202, and the deposit owed comes back as the info.
        RStringData refused = await(() -> api.rentBike(5, "1154", "100000001", "00001a2b", (int) now()));
        assertEquals(-8, refused.getResult());
        assertEquals(202, refused.getReqCode());
        assertEquals("199.00", refused.getInfo());
    }

    @Test
    public void recordsListTheRideMade() throws Exception {
        login();
        // The ride's price of 1.50 becomes the record's trade sum, and its return latitude 30.265
        // comes back padded to six places as 30.265000.
        ride("100000001", "1.50");
        RecordBeanList records = await(() -> api.getRecords(6, 10, 0, 0));
        assertEquals(1, records.getInfo().getTotal());
        RecordBean record = records.getInfo().getRecordList().get(0);
        assertEquals("100000001", record.getBikeNo());
        assertEquals("1.50", record.getTradeSum());
        assertEquals("30.265000", record.getReturnLatitude());
    }

    @Test
    public void billsListTheRideCost() throws Exception {
        login();
        ride("100000003", "2.00");
        // A 2.00 ride appears as a -2.00 bill and takes the seeded balance from 25.00 down to
        // 23.00.
        BillBeanList bills = await(() -> api.fetchBills(7, 10, 0, 0));
        assertEquals(1, bills.getBillList().size());
        BillBean bill = bills.getBillList().get(0);
        assertEquals("-2.00", bill.getTradeMoney());
        RGetBalance balance = await(() -> api.getBalance(7));
        assertEquals("23.00", balance.getInfo().getBalance());
    }

    @Test
    public void uploadGivesKeyAndUrl() throws Exception {
        login();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes picture bytes from Base64 to a file for the upload; their content is never
            // checked.
            out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT));
        }
        // Uploads with a progress listener that does nothing. Request code 601 identifies the
        // reply, the key keeps the .png suffix that was passed in, and the URL points at this
        // server.
        RFileBean uploaded = await(() -> api.upload(8, png, ".png", (written, length, done) -> { }));
        assertEquals(601, uploaded.getReqCode());
        FileBean file = uploaded.getFileBean();
        assertTrue(file.getKey().endsWith(".png"));
        assertTrue(file.getUrl().startsWith(server.getBaseUrl()));
    }

    @Test
    public void expiredSessionLogsInAgainAndResends() throws Exception {
        login();
        // a client without the session cookie, as after a server restart
        ApiService fresh = new ApiService(bus, HttpClientFactory.create(RuntimeEnvironment.getApplication()), new Gson());
        RGetBalance balance = await(() -> fresh.getBalance(9));
        assertEquals(0, balance.getResult());
        assertEquals("25.00", balance.getInfo().getBalance());
    }

    @Test
    public void transportErrorBecomesErrorData() throws Exception {
        // With the server stopped, the call fails in transport. The failure still reaches the bus
        // as exactly one ErrorData, carrying logout's request code 104, the view id passed in,
        // result -1 and a non-empty message.
        server.stop();
        ErrorData error = await(() -> api.logout(5));
        assertEquals(104, error.getReqCode());
        assertEquals(5, error.getViewId());
        assertEquals(-1, error.getResult());
        assertTrue(error.getInfo() != null && !error.getInfo().isEmpty());
    }

    private void login() throws Exception {
        // Signs in the seeded account with view id 0 and checks that it succeeded, so the shared
        // client now carries the session cookie.
        RUserLogin login = await(() -> api.login(0, PHONE, AppStart.DEVICE));
        assertEquals(0, login.getResult());
    }

    /** Rents the bike and ends the ride as the BLE module's record upload does. */
    private void ride(String bikeNo, String price) throws Exception {
        // The rent's keys are not used. The ride is ended through the server's UploadRecord call,
        // sent with the same client so it carries the session, with the end 600 seconds after the
        // start.
        RRent rent = await(() -> api.rentBike(0, "1154", bikeNo, "00001a2b", (int) now()));
        assertEquals(0, rent.getResult());
        SeededUser.call(client, "UploadRecord", "userId", PHONE, "bikeId", bikeNo, "payload", "0102030400",
                "startTime", String.valueOf(now()), "endTime", String.valueOf(now() + 600), "price", price,
                "latitude", "30.265", "longitude", "120.158", "timestamp", String.valueOf(now()),
                "signature", "", "deviceType", "1", "version", "1154");
    }

    @SuppressWarnings("unchecked")
    private <T> T await(Call call) throws Exception {
        results.clear();
        call.run();
        // Waits 25 ms and then runs the main looper's queued work, up to 200 times, so about 5
        // seconds at most, and stops as soon as a result has arrived.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one result must arrive, or the test fails. The unchecked cast means a reply of
        // the wrong type only fails at the caller's assignment, for example when an ErrorData
        // comes back where an RGetBalance was expected.
        assertEquals(1, results.size());
        return (T) results.get(0);
    }

    private static long now() {
        // Unix time in whole seconds, the unit these calls take.
        return System.currentTimeMillis() / 1000;
    }
}
