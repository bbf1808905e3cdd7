/*
 * Rides a simulated bike lock, locks it away, then reports it as faulty from Home's return panel
 * through BikeFeedbackActivity. The test checks that the bike number is filled in, that confirming
 * without a picture is refused, and that a picture taken from the gallery is uploaded; it then
 * reads the report back from the server with GetFeedbackReply. Waits go through Rider.waitFor with
 * a label for the failure message. tearDown stops the server and calls Rider.tearDown.
 */
package com.dallevan.dc.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dallevan.dc.R;
import com.dallevan.dc.activity.BikeFeedbackActivity;
import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.lock.BikeLock;
import com.dallevan.dc.lock.LockRadio;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.start.ReceiverContextShadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 28: a faulty bike is reported from the return panel, with one picture uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiverContextShadow.class)
public class BikeFeedbackTest {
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
    public void faultIsReportedWithTheBikeCodeARemarkAndAPicture() throws Exception {
        // 100000001 is the bike number the feedback form must show below.
        BikeLock lock = new BikeLock("100000001", "860001", 0x0304, 370);
        LockRadio radio = LockRadio.install(lock, "C8:FD:19:B0:00:01", -60);
        ActivityController<HomeActivity> home = Rider.rideAndLockAway(lock, radio);
        View panel = home.get().findViewById(R.id.layReturn);
        // Each try advertises the lock again and succeeds only once the return panel is shown and
        // the tap on tvAbnormal reached a click listener.
        Rider.waitFor(() -> {
            radio.advertise();
            return panel.isShown() && home.get().findViewById(R.id.tvAbnormal).performClick();
        }, "return panel");
        ActivityController<BikeFeedbackActivity> report = Rider.open(home, BikeFeedbackActivity.class);
        Activity screen = report.get();
        // Storage is marked mounted before the picture steps begin.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("100000001", ((EditText) screen.findViewById(R.id.etLockId)).getText().toString());
        ((EditText) screen.findViewById(R.id.etMark)).setText("车锁关不上");

        shadowOf(screen).clickMenuItem(R.id.menu_confirm);
        // Confirming without a picture shows this toast and sends nothing.
        assertEquals("请拍摄故障车锁，方便排查！", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.ivAddPic).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // getChildAt needs the dialog's list to have laid out its rows.
        choices.performItemClick(choices.getChildAt(1), 1, 1); // from the gallery
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        // Answers the gallery request with the file URI of a generated PNG.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        LinearLayout pictures = screen.findViewById(R.id.layPicContainer);
        // One picture added to the container means the upload has finished.
        Rider.waitFor(() -> pictures.getChildCount() == 1, "picture uploaded");
        // Once a picture is in, the add button is hidden.
        assertFalse(screen.findViewById(R.id.ivAddPic).isShown());

        shadowOf(screen).clickMenuItem(R.id.menu_confirm);
        // After a successful send, the screen thanks the user and finishes itself.
        Rider.waitFor(screen::isFinishing, "thanked and closed");
        // Reads the user's feedback back from the server and takes the first entry.
        JSONObject sent = Rider.call(AppStart.PHONE, "GetFeedbackReply", "recordNum", 10, "ID", 0).getJSONArray("info").getJSONObject(0);
        assertEquals("车锁关不上", sent.getString("fcontent"));
        // A non-empty picture key shows the uploaded picture was sent with the report.
        assertTrue(sent.getString("pic_key").length() > 0);
    }

    private static File picture() throws Exception {
        // A 40 by 30 bitmap in one colour, written at PNG quality 100 to a temporary file.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF336699);
        File png = File.createTempFile("lock", ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
