/*
 * Drives a signed-in app through the push path. The client id must first reach the server.
 * Messages injected with PushManager.deliverMessage are then parsed and shown as a dialog and a
 * notification, and the notification's tap is followed through GotoMsgService back to
 * HomeActivity. Every message is checked under the same notification id, 678661, so each shown
 * message replaces the one before. The sleeps between deliveries keep the messages apart in time.
 */
package com.dallevan.dc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.activity.WebActivity;
import com.dallevan.dc.ride.Rider;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.start.ReceiverContextShadow;
import com.dallevan.dc.util.AppState;
import com.igexin.sdk.PushManager;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 38: the push client id reaches UpdateToken; a message is broadcast, shown as a dialog and a
 * notification, whose tap brings the running app to the front through GotoMsgService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiverContextShadow.class)
public class PushTest {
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

    @Test
    public void clientIdIsRegisteredAndAMessageIsShownAndTapped() throws Exception {
        Rider.signIn();
        // Polls until the app's stored client id equals the id the server recorded for the seeded
        // phone, which shows the UpdateToken call carried it.
        Rider.waitFor(() -> AppState.pushClientId != null && AppState.pushClientId.equals(server.pushId(AppStart.PHONE)), "UpdateToken");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        PushManager.deliverMessage("task1", "msg1", "收到一条透传测试消息".getBytes()); // not JSON: dropped
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(600); // past the 500 ms the service lets pass between two messages
        // The non-JSON payload was dropped, so no notification with this id exists yet.
        assertNull(shadowOf(notifications).getNotification(678661));

        // extra is optional and need not be an object
        PushManager.deliverMessage("task3", "msg3", new JSONObject().put("title", "系统通知").put("extra", "今日免费").toString().getBytes());
        // A message with only a title and a plain string extra still opens HomeActivity and posts
        // its notification.
        assertEquals(HomeActivity.class.getName(), Rider.next("message's screen").getComponent().getClassName());
        assertEquals("系统通知", shadowOf(notifications).getNotification(678661).extras.getString(Notification.EXTRA_TITLE));
        Thread.sleep(600);

        // Type 4 with an object extra produces the dialog and then starts WebActivity.
        PushManager.deliverMessage("task2", "msg2", new JSONObject().put("title", "还车成功").put("type", "4")
                .put("extra", new JSONObject().put("bikeId", "100000001").put("url", "")).toString().getBytes());
        Rider.waitFor(() -> Rider.dialogText().contains("还车成功"), "dialog");
        assertEquals(WebActivity.class.getName(), Rider.next("evaluation page").getComponent().getClassName());
        // The id is unchanged, so this notification replaced the earlier one and carries the newer
        // message's title.
        Notification shown = shadowOf(notifications).getNotification(678661);
        assertEquals("还车成功", shown.extras.getString(Notification.EXTRA_TITLE));

        // Makes ActivityManager report one task with HomeActivity on top, so the tap is handled as
        // it would be for an app that is already running.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, HomeActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // With earlier starts cleared, the next started service can only come from the
        // notification's content intent.
        shadowOf(app).clearStartedServices();
        shown.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedService();
        assertEquals(GotoMsgService.class.getName(), tap.getComponent().getClassName());
        // Runs the service on the tap's intent as the system would; the activity it starts is what
        // Rider.next then reads.
        Robolectric.buildService(GotoMsgService.class, tap).create().startCommand(0, 1);
        assertEquals(HomeActivity.class.getName(), Rider.next("app brought to front").getComponent().getClassName());
    }
}
