/*
 * Harness shared by the Robolectric tests. startServer brings up an ApiServer and points the app's
 * server system property at it. launch and follow build activities and chase the intents the app
 * starts. idle and until pump the main looper while background threads run, and reset clears the
 * static state Robolectric keeps between tests. Tests call startServer before any screen runs, and
 * after stopping the server they clean up with reset or Rider.tearDown. When start.dir is set,
 * every launched screen is drawn to a PNG and its texts are printed.
 */
package com.dallevan.dc.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevan.dc.MyApplication;
import com.dallevan.dc.base.database.RecordDaoImpl;
import com.dallevan.dc.base.database.StationDaoImpl;
import com.dallevan.dc.base.database.UserDaoImpl;
import com.dallevan.dc.base.util.InstallationId;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.util.AppConfig;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.AppState;
import com.dallevan.dc.util.DialogUtils;
import com.dallevan.dc.util.PhonePrefs;
import com.galtavia.smartlocker.ble.common.BleState;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as its host does: the stand-in server on loopback with the app's server setting
 * pointed at it, the activities started by Robolectric, each next screen followed from the intent
 * the app started. With the system property start.dir set, each shown screen is also written as a
 * PNG with its visible texts.
 */
public final class AppStart {

    /** The stand-in server's seeded user, who has paid the deposit, and the device it signed in on. */
    public static final String PHONE = "13800138000";
    public static final String DEVICE = "0e5f7a52-1c6b-4d0e-9a51-3f2d7c8b9a01";

    private AppStart() {
    }

    /**
     * Robolectric keeps static fields from test to test: drops what an earlier test's application
     * left there (user and ride, screens, dialogs, the DAOs' databases, the installation id, push).
     */
    public static void reset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DialogUtils.cancelDismissTimer(); // an earlier test's tip would close this test's dialog
        MyApplication.user = null;
        // The chained assignments set both type fields to 0 and the code, lock-number and
        // trade-time strings to empty, not null.
        MyApplication.bType = MyApplication.oType = 0;
        MyApplication.bikeCode = MyApplication.lockNo = MyApplication.lastTradeTime = "";
        MyApplication.beginTime = 0;
        AppState.bleConnected = AppState.bleSupported = false;
        AppState.bleDevice = null;
        AppState.lastLocation = null;
        AppState.pushClientId = null;
        AppState.loginRequest = "";
        BleState.isLockBike = BleState.isTypeTwo = false;
        BleState.lockNo = "";
        BleState.currentUser = null;
        AppNavigator nav = AppNavigator.INSTANCE;
        // Keeps the list's size but nulls every slot, so nothing looking through AppNavigator's
        // screens finds one from an earlier test.
        Collections.fill(nav.iAllActi, null);
        // These private fields are cleared by name through reflection, so renaming one in
        // AppNavigator makes getDeclaredField throw NoSuchFieldException here.
        for (String f : new String[]{"MyDialog", "mToast", "sharedDialog", "tvBleSize", "webOpenTimer", "mNotificationManager"}) {
            set(nav, AppNavigator.class, f, null);
        }
        set(null, UserDaoImpl.class, "instance", null);
        set(null, RecordDaoImpl.class, "instance", null);
        set(null, StationDaoImpl.class, "instance", null);
        set(null, InstallationId.class, "installationId", null);
        set(null, PhonePrefs.class, "appContext", app);
        // Nulls the push singleton's context, client id and service, so nothing from an earlier
        // application remains in it.
        for (String f : new String[]{"context", "clientId", "intentService"}) {
            set(PushManager.getInstance(), PushManager.class, f, null);
        }
    }

    /**
     * Writes a field even if it is private; a null target means the field is static.
     */
    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** The saved phone and installation id of a device that signed in before: Splash signs it in. */
    public static void savedSignIn(String phone, String device) throws Exception {
        // Writes the device id as platform-default bytes to INSTALLATION in the app's files
        // directory, then saves the phone, so a Splash launched afterwards finds both.
        File id = new File(RuntimeEnvironment.getApplication().getFilesDir(), "INSTALLATION");
        try (OutputStream out = new FileOutputStream(id)) {
            out.write(device.getBytes());
        }
        PhonePrefs.setPhone(phone);
    }

    /** Idles the app until the condition holds, for at most five seconds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 25 ms give the five seconds. The loop simply returns when time runs out,
        // so callers must assert the condition themselves.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(25);
        }
    }

    public static ApiServer startServer() throws Exception {
        // Each test gets its own server and base URL; the server is returned so tearDown can stop
        // it.
        ApiServer server = ApiServer.start();
        System.setProperty(AppConfig.SERVER_PROPERTY, server.getBaseUrl());
        return server;
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) throws Exception {
        // setup() takes the activity through create, start, post-create, resume and visible, so it
        // is fully shown before show captures it.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        show(activity);
        return activity;
    }

    /** Waits until the app starts another screen, then starts it as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> expected) throws Exception {
        Intent next = null;
        // Polls up to 200 times at 25 ms, about five seconds. Each getNextStartedActivity call
        // consumes the intent it returns, so a given screen start is followed only once.
        for (int i = 0; i < 200 && next == null; i++) {
            idle(25);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // A missing or different screen fails with the intent that did start, or null, in the
        // message.
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return launch(expected, next);
    }

    /** Lets background threads (HTTP calls, timers) run and delivers what they post. */
    public static void idle(long millis) throws InterruptedException {
        // Sleeping first gives worker threads time to post; the idle that follows runs everything
        // queued on the main looper, including those posts.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees on the screen, in layout order. */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Views that are not shown are skipped with their whole subtree, since isShown is false
        // under any hidden ancestor.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out and every other text ends with a newline, which lets tests
        // match several texts in a row, as in "a\nb\n".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    private static void show(Activity activity) throws Exception {
        // Without start.dir, nothing is drawn or printed.
        String dir = System.getProperty("start.dir");
        if (dir == null) {
            return;
        }
        // Idling first lets pending layout give the decor view its size; a width or height of 0
        // would make createBitmap throw.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named by the activity's simple name, so a screen launched twice overwrites
        // its earlier image.
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")\n" + texts(activity));
    }
}
