/*
 * Checks under Robolectric that signing in starts the BLE service and that CancelForegroundService
 * posts and then drops its foreground notification. It also checks that only a boot broadcast and
 * the destroy broadcast start the BLE service from a receiver. Each test points the app at a fresh
 * ApiServer through AppStart.startServer. tearDown stops that server and tears down the rider
 * state, so nothing carries over into the next test.
 */
package com.dallevan.dc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dallevan.dc.ride.Rider;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.start.ReceiverContextShadow;
import com.galtavia.smartlocker.ble.BleService;
import com.galtavia.smartlocker.ble.CancelForegroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * Job 39: Home starts and binds the BLE service, whose foreground notice CancelForegroundService
 * takes away again; BleReceiver starts the service after a boot and on its destroy notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiverContextShadow.class)
public class BleServiceStartTest {
    /**
     * The Robolectric application, whose shadow records every service start the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Rider.tearDown();
    }

    /**
     * Scans every recorded start without consuming it, so an earlier start of another service
     * cannot hide this one. It returns the first intent whose component class matches, or null if
     * the service was never started.
     */
    private Intent started(Class<?> service) {
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void homeStartsAndBindsTheServiceWhoseForegroundNoticeGoesAgain() throws Exception {
        Rider.signIn(); // returns once the service is bound
        assertTrue(started(BleService.class) != null);
        // The service is built from the intent the app itself started, so any extras the app put
        // there reach onStartCommand. startCommand(0, 1) passes no flags and start id 1.
        ServiceController<CancelForegroundService> cancel = Robolectric
                .buildService(CancelForegroundService.class, started(CancelForegroundService.class)).create().startCommand(0, 1);
        assertEquals(200, shadowOf(cancel.get()).getLastForegroundNotificationId());
        // The service stops itself later, not at once, so the test polls before checking that
        // foreground mode has ended.
        Rider.waitFor(() -> shadowOf(cancel.get()).isStoppedBySelf(), "notice taken away");
        assertTrue(shadowOf(cancel.get()).isForegroundStopped());
    }

    @Test
    public void bootAndTheDestroyNoticeStartTheServiceANetworkChangeDoesNot() {
        // Each broadcast is followed by idling the main looper so the receiver runs.
        // getNextStartedService pops from the queue, so each round sees only the start caused by
        // its own broadcast.
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, "com.dallevan.dc.bleservice.destroy"}) {
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(action, BleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        // Both earlier starts have already been popped, so a null here shows that the connectivity
        // broadcast started nothing.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
