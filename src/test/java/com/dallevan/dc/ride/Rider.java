/*
 * Drives the app through Robolectric as a rider would. signIn starts at Splash and follows it to
 * Home. The other steps tap Home's buttons, feed the camera a QR picture or make lock radios
 * advertise, then wait for the screens and broadcasts the app produces. Every wait goes through
 * waitFor, which moves the main looper on in step with real time, so timers on the looper and the
 * app's background threads make progress together. shown holds the Home of the last sign-in so
 * that tearDown, which each test must call, can destroy it.
 */
package com.dallevan.dc.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dallevan.dc.start.AppStart.DEVICE;
import static com.dallevan.dc.start.AppStart.PHONE;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.activity.CaptureActivity;
import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.activity.SplashActivity;
import com.dallevan.dc.base.net.HttpClientFactory;
import com.dallevan.dc.lock.BikeLock;
import com.dallevan.dc.lock.LockRadio;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.util.AppConfig;
import com.dallevan.dc.util.AppState;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the app as a rider uses it: signed in on a phone through Splash's auto sign-in (with what
 * Robolectric keeps between tests reset first), Home binding the BLE service for real, screens
 * shown and closed as the system does, the camera and the lock stand-ins in front of it.
 */
public final class Rider {

    /**
     * Home of the latest signIn. tearDown destroys it and sets it back to null.
     */
    private static ActivityController<HomeActivity> shown;

    private Rider() {
    }

    public static ActivityController<HomeActivity> signIn() throws Exception {
        return signIn(PHONE);
    }

    public static ActivityController<HomeActivity> signIn(String phone) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // State is reset and real service binding switched on first; permissions, the BLE feature
        // and the saved sign-in are all in place before Splash is built.
        AppStart.reset();
        System.setProperty("robolectric.bindRealServices", "true");
        // Gives every media source a 200 ms length and no preparation delay, so media the app
        // plays can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        AppStart.savedSignIn(phone, DEVICE);
        ActivityController<HomeActivity> home = open(Robolectric.buildActivity(SplashActivity.class).setup(), HomeActivity.class);
        View idle = home.get().findViewById(R.id.layCode);
        View ride = home.get().findViewById(R.id.layRent);
        // Sign-in counts as done only once the BLE device is set and Home shows either the idle
        // state (the scan button has its listener) or the ride panel.
        waitFor(() -> AppState.bleDevice != null && (idle.hasOnClickListeners() || ride.isShown()), "ride status");
        return shown = home;
    }

    /** Taps "scan to rent"; the camera sees a QR code of text and the scan screen returns. */
    public static void scan(ActivityController<HomeActivity> home, String text) throws Exception {
        // The picture has to be written before the capture screen starts.
        cameraSees(text);
        home.get().findViewById(R.id.layCode).performClick();
        ActivityController<CaptureActivity> capture = open(home, CaptureActivity.class);
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // The code is fed only after the BLE scan that runs during aiming has started.
        waitFor(() -> !shadowOf(scanner).getScanCallbacks().isEmpty(), "BLE scan running"); // while aiming
        // Robolectric creates no surface by itself, so the holder callbacks are fired by hand.
        surfaceCreated(capture.get());
        waitFor(() -> capture.get().isFinishing(), "code decoded");
        // close hands the capture screen's result back to Home.
        close(capture, home);
    }

    /** Taps "BLE unlock" near the locks: the strongest is picked, Home rents its bike and opens it. */
    public static void unlock(ActivityController<HomeActivity> home, BikeLock lock, LockRadio... radios) throws Exception {
        findLock(home, radios);
        waitFor(() -> lock.isOpen() && home.get().findViewById(R.id.layRent).isShown(), "unlocked");
    }

    /** Taps "BLE unlock"; the service finds a lock and Home is told, as the system delivers it. */
    public static void findLock(ActivityController<HomeActivity> home, LockRadio... radios) throws Exception {
        home.get().findViewById(R.id.layBle).performClick();
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (LockRadio radio : radios) {
                radio.advertise();
            }
            // Every radio advertises on each poll until the app starts a screen, which is how the
            // rent broadcast reaches Home. That Intent is then delivered to Home through
            // newIntent.
            return (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
        }, "rent broadcast");
        home.newIntent(found[0]);
    }

    /**
     * Rides the lock's bike and locks it while the app is closed; the app is started again and
     * will find the lock and return the bike.
     */
    public static ActivityController<HomeActivity> rideAndLockAway(BikeLock lock, LockRadio radio) throws Exception {
        // tearDown destroys Home and unbinds the service, so the lock is closed with no app
        // running.
        unlock(signIn(), lock, radio);
        tearDown();
        Thread.sleep(1100); // the return comes a second after the rent, as the server counts time
        lock.close();
        return signIn();
    }

    /** Calls the server from a session of its own, signed in on the phone, as that user. */
    public static JSONObject call(String phone, String method, Object... params) throws Exception {
        OkHttpClient http = HttpClientFactory.create(RuntimeEnvironment.getApplication());
        // Each call builds a new client and signs in on it before the method, so the method runs
        // as that phone.
        post(http, "UserLogin", "phone", phone, "devicenum", DEVICE);
        return post(http, method, params);
    }

    /** Registers the phone with the server, this installation as its device, as Login does. */
    public static void register(ApiServer server, String phone) throws Exception {
        OkHttpClient http = HttpClientFactory.create(RuntimeEnvironment.getApplication());
        post(http, "GetCaptcha", "phone", phone);
        // server.smsCode gives the code the server issued for the GetCaptcha call just above.
        post(http, "UserRegister", "phone", phone, "devicenum", DEVICE, "captcha", server.smsCode(phone));
    }

    /** Posts one call to the server as the app's client does, the params as name, value pairs. */
    public static JSONObject post(OkHttpClient http, String method, Object... params) throws Exception {
        JSONObject body = new JSONObject();
        // Params come in pairs, a name and then its value. An odd count makes params[i + 1] throw.
        for (int i = 0; i < params.length; i += 2) {
            body.put((String) params[i], params[i + 1]);
        }
        String json = new JSONObject().put("method", method).put("params", body).toString();
        // The body has the app's envelope shape: the method name plus a params object, posted as
        // JSON to the configured API URL.
        Request request = new Request.Builder().url(AppConfig.getApiUrl())
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        return new JSONObject(http.newCall(request).execute().body().string());
    }

    /** The next screen the app starts. */
    public static Intent next(String what) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Takes the Intent off the queue, so each started screen is returned only once.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, what);
        return next[0];
    }

    /** The texts the latest dialog shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        // A missing or dismissed dialog gives an empty string, so a contains() check just keeps
        // waiting.
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Only visible TextViews are read, buttons included since they are TextViews, each
        // followed by a newline.
        if (view instanceof TextView && view.isShown()) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Home goes, unbinding the BLE service, so that nothing of this test runs on into the next. */
    public static void tearDown() throws Exception {
        // Home is paused, stopped and destroyed, and then the looper is idled, so the unbind and
        // any pending messages run before the next test.
        if (shown != null && !shown.get().isDestroyed()) {
            shown.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        shown = null;
        AppStart.reset();
        // Cleared so that a later test neither binds real services nor sees an old camera picture.
        System.clearProperty("robolectric.bindRealServices");
        System.clearProperty("dc.camera.image");
    }

    /** The screen `from` started comes up over it, as the system shows it. */
    public static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> screen) throws Exception {
        Intent next = next(screen.getSimpleName());
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Lifecycle in system order: the caller pauses, the new screen is set up, then the caller
        // stops, and it is destroyed only if it has called finish.
        from.pause();
        ActivityController<T> shown = Robolectric.buildActivity(screen, next).setup();
        from.stop();
        if (from.get().isFinishing()) {
            from.destroy();
        }
        return shown;
    }

    /** The finished screen goes away; `back` gets its result, if it asked for one, and comes back. */
    public static void close(ActivityController<? extends Activity> screen, ActivityController<? extends Activity> back) {
        screen.pause();
        // If back started a screen for a result, the finished screen's result code and data are
        // delivered to it before it resumes.
        ShadowActivity.IntentForResult asked = shadowOf(back.get()).getNextStartedActivityForResult();
        if (asked != null) {
            ShadowActivity shadow = shadowOf(screen.get());
            shadowOf(back.get()).receiveResult(asked.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        back.restart().resume();
        screen.stop().destroy();
    }

    /** Runs the main looper, its clock keeping pace, and the app's other threads until the condition holds. */
    public static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        long start = System.nanoTime();
        // Each round sleeps 20 ms, then moves the looper on by exactly the wall time that passed,
        // so postDelayed timers fire on schedule while other threads run. Once 30 s have passed,
        // the assertion fails with the label as its message.
        for (long last = start, now; !condition.getAsBoolean(); last = now) {
            assertTrue(what, last - start < 30_000_000_000L);
            Thread.sleep(20);
            now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
        }
    }

    /** Writes a QR code of text as the camera stand-in's picture. */
    public static void cameraSees(String text) throws Exception {
        // The 200×200 QR matrix is copied into the bitmap pixel by pixel, opaque black for each
        // set module and white otherwise, and the bitmap is saved as a PNG.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File png = File.createTempFile("code", ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture's path goes in dc.camera.image, which tearDown clears.
        System.setProperty("dc.camera.image", png.getPath());
    }

    /** The scan screen's surface comes up, as the system makes it. */
    public static void surfaceCreated(CaptureActivity capture) {
        SurfaceView view = (SurfaceView) capture.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(view.getHolder());
        }
    }

}
