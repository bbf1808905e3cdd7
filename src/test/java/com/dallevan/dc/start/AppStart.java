package com.dallevan.dc.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.util.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as its host does: the stand-in server on loopback with the app's server setting
 * pointed at it, the activities started by Robolectric, each next screen followed from the intent
 * the app started. With the system property start.dir set, each shown screen is also written as a
 * PNG with its visible texts.
 */
public final class AppStart {

    private AppStart() {
    }

    public static ApiServer startServer() throws Exception {
        ApiServer server = ApiServer.start();
        System.setProperty(AppConfig.SERVER_PROPERTY, server.getBaseUrl());
        return server;
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        show(activity);
        return activity;
    }

    /** Waits until the app starts another screen, then starts it as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> expected) throws Exception {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            idle(25);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return launch(expected, next);
    }

    /** Lets background threads (HTTP calls, timers) run and delivers what they post. */
    public static void idle(long millis) throws InterruptedException {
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
        if (!view.isShown()) {
            return;
        }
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
        String dir = System.getProperty("start.dir");
        if (dir == null) {
            return;
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")\n" + texts(activity));
    }
}
