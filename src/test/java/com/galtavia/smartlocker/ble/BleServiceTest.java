/*
 * Runs one ride through BleService over its AIDL binder. The user is seeded in preferences and the
 * local database, registered and renting on the API server, and a BikeLock is installed on
 * LockRadio. The test then scans, connects and unlocks. The lock is closed while the server
 * address points at nothing, so the ride record stays in the local record store; pointing back at
 * the server and sending the return notice uploads it. CallbackLog collects every callback and
 * await waits for each expected one.
 */
package com.galtavia.smartlocker.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dallevan.dc.base.database.RecordDaoImpl;
import com.dallevan.dc.base.database.UserDaoImpl;
import com.dallevan.dc.base.model.MeasureRecord;
import com.dallevan.dc.base.model.UserModel;
import com.dallevan.dc.base.net.HttpClientFactory;
import com.dallevan.dc.base.util.InstallationId;
import com.dallevan.dc.lock.BikeLock;
import com.dallevan.dc.lock.LockRadio;
import com.dallevan.dc.record.SeededUser;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.util.AppConfig;
import com.galtavia.smartlocker.ble.aidl.BleServiceInterface;

import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** One ride through BleService, the lock stand-in and the API stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleServiceTest {

    private static final String PHONE = "13800138000";
    private static final String BIKE = "100000001";
    private static final String LOCK = "860001";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An HTTP client for the test's own direct calls to the server, used by SeededUser.call.
     */
    private final OkHttpClient http = HttpClientFactory.create(app);
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the server override so later tests use the default server address.
        System.clearProperty(AppConfig.SERVER_PROPERTY);
    }

    @Test
    public void scanUnlockRideAndReturn() throws Exception {
        // signed in on this phone and renting the bike, as the app's screens leave it
        app.getSharedPreferences("alabike", 0).edit().putString("phone", PHONE).commit();
        UserDaoImpl.getInstance(app).insert(new UserModel(PHONE));
        SeededUser.call(http, "GetCaptcha", "phone", PHONE);
        // The device number is the app's installation id, and the captcha is read back from the
        // server's record of the SMS sent to PHONE.
        SeededUser.call(http, "UserRegister", "phone", PHONE, "devicenum", InstallationId.getInstallationId(app),
                "captcha", server.smsCode(PHONE));
        // The info object from the rent reply carries serverTime, keys and encryptionKey, which
        // openLock needs later. keySource 00001A2B matches the lock's 0x1A2B.
        JSONObject rent = SeededUser.call(http, "Rent", "version", "1154", "MAC", BIKE, "keySource", "00001A2B",
                "timestamp", System.currentTimeMillis() / 1000).getJSONObject("info");

        // The lock is given the bike and lock numbers, the key 0x1A2B and the value 370, which
        // comes back as 3.70 in onGetBike.
        BikeLock lock = new BikeLock(BIKE, LOCK, 0x1A2B, 370);
        // Installs the lock on the radio under a device address with a signal of -60.
        LockRadio.install(lock, "C8:FD:19:B0:00:01", -60);
        ServiceController<BleService> service = Robolectric.buildService(BleService.class).create();
        // Goes through Stub.asInterface so the service is used through the same interface a bound
        // client would get.
        BleServiceInterface ble = BleServiceInterface.Stub.asInterface(service.get().onBind(new Intent(app, BleService.class)));
        CallbackLog client = new CallbackLog();
        ble.registerCallback(client);
        ble.setUserId(PHONE);
        // The location is set before scanning.
        ble.updateLocation(30.2601, 120.1625);

        // The scan is aimed at the lock number, and finding the lock reports the bike number in
        // onConnecting.
        ble.setScanTarget(LOCK);
        ble.startScan();
        client.await("onConnecting " + BIKE);
        // The first broadcast the app sends is the rent action, carrying the address the lock was
        // installed under.
        Intent found = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.dallevan.dc.action.rent", found.getAction());
        assertEquals("C8:FD:19:B0:00:01", found.getStringExtra("MAC"));
        client.await("onGetBike 1154 00001A2B " + BIKE + " 3.70");
        // Unlocks with PHONE and the serverTime, keys and encryptionKey from the rent reply.
        ble.openLock(PHONE, rent.getInt("serverTime"), rent.getString("keys"), rent.getInt("encryptionKey"));
        // 66 is 0x42, the unlock reply command. It arrives only once the lock has accepted the
        // key, so the lock must now be open.
        client.await("onCmdReply 66");
        assertTrue(lock.isOpen());
        // Tells the service that the trade state for this lock is 1.
        ble.syncTradeState(1, LOCK);

        // locked again while the server is out of reach: the record waits in db_record
        ApiServer gone = ApiServer.start();
        System.setProperty(AppConfig.SERVER_PROPERTY, gone.getBaseUrl());
        gone.stop();
        lock.close();
        client.await("onReturnReady");
        client.await("onStatusReset");
        // The failed upload leaves exactly one record for PHONE, for this bike, with tag 2.
        List<MeasureRecord> kept = RecordDaoImpl.getInstance(app).findByAccountId(PHONE);
        assertEquals(1, kept.size());
        assertEquals(BIKE, kept.get(0).getBikeId());
        assertEquals("2", kept.get(0).getTag());

        // the return notice: the record is uploaded, ends the ride and leaves db_record
        System.setProperty(AppConfig.SERVER_PROPERTY, server.getBaseUrl());
        // Pointing the property back at the live server first matters: the return notice uploads
        // the kept record, and onRecordResult true means the server accepted it.
        ble.notifyCarReturned();
        client.await("onRecordResult true");
        assertTrue(RecordDaoImpl.getInstance(app).findByAccountId(PHONE).isEmpty());
        // The newest trade on the server is this ride, at 1.50.
        JSONObject trade = SeededUser.call(http, "GetTradeRecord", "recordNum", 10, "pageNum", 0, "ID", 0)
                .getJSONObject("info").getJSONArray("recordList").getJSONObject(0);
        assertEquals(BIKE, trade.getString("bikeNo"));
        assertEquals("1.50", trade.getString("tradeSum"));
        // Destroys the service so it does not outlive the test.
        service.destroy();
    }
}
