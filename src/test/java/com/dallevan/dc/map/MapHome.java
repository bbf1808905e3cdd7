/*
 * Brings the app up signed in on the Home map screen and gives the map tests helpers to find and
 * tap what Home draws. start resets AppStart's shared state, grants both location permissions,
 * sets the amap.location system property to WHERE, saves a sign-in, registers a BLE binder for
 * bindService, then launches Splash, follows it to Home and waits with settle. markers, marker and
 * infoWindow all walk the MapView's children and tell them apart only by whether a child's tag is
 * a Marker. choose and confirm act on whichever dialog Robolectric saw last, so they must follow
 * the tap that opened it.
 */
package com.dallevan.dc.map;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dallevan.dc.R;
import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.activity.SplashActivity;
import com.dallevan.dc.start.AppStart;
import com.galtavia.smartlocker.ble.BleService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The seeded user's phone as the app left it signed in (saved phone, installation id, location
 * granted, the GPS stand-in at a point in Hangzhou): Splash signs in and Home opens.
 */
final class MapHome {
    /** Between the seeded stations and bikes, near Hubin. */
    static final String WHERE = "30.2600,120.1630,25,杭州市";

    private MapHome() {
    }

    static HomeActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs first, so the permissions, property and sign-in set next land on fresh static state
        // rather than one left by an earlier test.
        AppStart.reset();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Set before Splash is launched, so anything read during start-up already sees this value.
        System.setProperty("amap.location", WHERE);
        AppStart.savedSignIn(AppStart.PHONE, AppStart.DEVICE);
        // what the system hands a bindService for the BLE service
        Intent ble = new Intent(app, BleService.class);
        // When the app binds to BleService, Robolectric hands back this binder; the service is
        // built and created here first so that onBind answers from a service that has run
        // onCreate.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                Robolectric.buildService(BleService.class, ble).create().get().onBind(ble));
        AppStart.launch(SplashActivity.class, null);
        // Home is reached only by following the activity Splash starts after signing in with the
        // saved phone and installation id.
        HomeActivity home = AppStart.follow(HomeActivity.class);
        // Lets the station sync started on Home finish before callers read markers or rows.
        settle();
        return home;
    }

    /** Waits for the AsyncTasks started so far (the station sync) and the replies then due. */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in queue order, so this countdown runs only
        // after every AsyncTask queued before it through that executor has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The boolean result is not checked: if ten seconds pass, settle carries on without
        // failing.
        done.await(10, TimeUnit.SECONDS);
        // Gives the main thread time to run the replies and post-execute steps the finished tasks
        // left behind.
        AppStart.idle(300);
    }

    static MapView map(HomeActivity home) {
        return (MapView) home.findViewById(R.id.bdmapView);
    }

    /** The marker views on the map, in the order added. */
    static List<View> markers(HomeActivity home) {
        List<View> views = new ArrayList<>();
        MapView map = map(home);
        for (int i = 0; i < map.getChildCount(); i++) {
            // Marker views carry their Marker as the tag, and the children are in the order they
            // were added to the map.
            if (map.getChildAt(i).getTag() instanceof Marker) {
                views.add(map.getChildAt(i));
            }
        }
        return views;
    }

    /** The marker view whose marker has this snippet. */
    static View marker(HomeActivity home, String snippet) {
        for (View v : markers(home)) {
            // A marker whose snippet is null simply does not match, because equals is called on
            // the given snippet.
            if (snippet.equals(((Marker) v.getTag()).getSnippet())) {
                return v;
            }
        }
        // Failing with the snippet in the message names the missing station in the test report.
        throw new AssertionError("no marker " + snippet);
    }

    /** The info window shown on the map, or null. */
    static View infoWindow(HomeActivity home) {
        MapView map = map(home);
        for (int i = 0; i < map.getChildCount(); i++) {
            // The first child whose tag is not a Marker, including one with no tag, is taken as
            // the info window.
            if (!(map.getChildAt(i).getTag() instanceof Marker)) {
                return map.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps an item of the list dialog on screen. */
    static void choose(int item) {
        // Throws ClassCastException unless the latest dialog is a support-library AlertDialog.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Builds a fresh row view from the adapter and passes the item index as both position and
        // id.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    /** Taps the positive button of the alert on screen. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button's click handler posted to the main thread before the caller checks
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
