/*
 * Drives the feedback screen and the list of sent feedback through Robolectric, against a server
 * that AppStart starts before each test and that is stopped and reset after it. Each test reaches
 * a screen as a signed-in user would: it clicks through SeededUser's home or profile screen and
 * then uses AppStart.follow to get the activity that started. The test then acts on views, or
 * presses the toolbar's confirm item through the helpers at the bottom. AppStart.idle waits
 * between steps let server replies and posted work land before each assertion. One test follows a
 * picture all the way to the bytes the server serves, and the others check refused input and the
 * paging of the list.
 */
package com.dallevan.dc.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.activity.FeedbackActivity;
import com.dallevan.dc.activity.FeedbackQueryActivity;
import com.dallevan.dc.beans.FeedBack;
import com.dallevan.dc.record.SeededUser;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.widget.XListView;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 32 and 33: feedback with categories, a remark and a picture; the list of feedback sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Base64 text of the picture bytes that the first test writes to the cache directory and
     * returns as the gallery result; the bytes are only written out, never inspected.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * A fresh server for each test; tearDown stops it and resets app state, so no feedback or
     * session carries over into the next test.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AppStart.reset();
    }

    @Test
    public void feedbackWithAPictureReachesTheServer() throws Exception {
        FeedbackActivity screen = openFeedback();
        ListView list = screen.findViewById(R.id.lvFeedback);
        // Ticks the first and third category rows. getChildAt counts visible children, and these
        // match adapter positions only because the list has not scrolled yet.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        ((EditText) screen.findViewById(R.id.etMark)).setText("车铃坏了");

        // a picture from the gallery
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The picture path runs with external storage mounted and the storage directory created;
        // both are set up before the add-picture tap.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        screen.findViewById(R.id.ivAddPic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The started intent is kept so that receiveResult can answer exactly that request.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        // Answers the pick with a file URI for the written picture, as a gallery app returns one.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // 500 ms gives the screen time to load the picture and add its thumbnail to the container
        // before the checks run.
        AppStart.idle(500);
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.layPicContainer)).getChildCount());
        // Once one picture is attached, the add button is gone.
        assertEquals(View.GONE, screen.findViewById(R.id.ivAddPic).getVisibility());

        // Confirming sends the feedback; the thanks dialog's message is then checked, and
        // dismissing that dialog finishes the screen.
        confirm(screen);
        AppStart.idle(300);
        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.feedback_thanks), ((TextView) thanks.findViewById(R.id.tvMsg)).getText().toString());
        thanks.dismiss();
        AppStart.idle(10);
        assertTrue(screen.isFinishing());

        // the list's row gets the picture's address, which serves the uploaded picture
        FeedbackQueryActivity query = openQuery();
        XListView feedback = query.findViewById(R.id.xlFeedback);
        ListAdapter rows = feedback.getAdapter();
        // Position 1, not 0, because the adapter has a row before the data, as the paging test's
        // getCount() - 2 also reflects.
        FeedBack row = (FeedBack) rows.getItem(1);
        assertEquals("车铃坏了", row.getFcontent());
        // The key must be a full address on this server under /publicbike/pic/ ending in .jpg or
        // .jpeg, so the picked picture was stored as a JPEG.
        assertTrue(row.getPicKey(), row.getPicKey().matches(server.getBaseUrl() + "/publicbike/pic/[^/]+\\.jpe?g"));
        // Fetching that address with a plain OkHttp client shows the server serves the upload:
        // status 200, an image content type and a non-empty body.
        try (Response picture = new OkHttpClient().newCall(new Request.Builder().url(row.getPicKey()).build()).execute()) {
            assertEquals(200, picture.code());
            assertTrue(picture.header("Content-Type").startsWith("image/") && picture.body().bytes().length > 0);
        }
        // A row whose item has a picture key shows its picture view.
        assertEquals(View.VISIBLE, rows.getView(1, null, feedback).findViewById(R.id.ivPic).getVisibility());
    }

    @Test
    public void noCategoryOrNoRemarkIsRefusedAndTicksStayWithTheirRows() throws Exception {
        FeedbackActivity screen = openFeedback();
        // With nothing ticked, confirming is refused with the category hint toast.
        confirm(screen);
        assertEquals(screen.getString(R.string.feedback_type_hint), ShadowToast.getTextOfLatestToast());
        ListView list = screen.findViewById(R.id.lvFeedback);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // With a category ticked but an empty remark, the remark toast comes next.
        confirm(screen);
        assertEquals(screen.getString(R.string.feedback_remark_empty), ShadowToast.getTextOfLatestToast());
        AppStart.idle(300);
        // Asks the server directly for up to 10 sent items from ID 0; an empty info array shows
        // that neither refused confirm reached the server.
        JSONObject sent = SeededUser.call(SeededUser.session(), "GetFeedbackReply", "recordNum", "10", "ID", "0");
        assertEquals(sent.toString(), 0, sent.getJSONArray("info").length());

        // scrolled down, the ticked first row's view shows a later, unticked category
        for (int i = 0; i < 6; i++) {
            list.scrollListBy(40);
            AppStart.idle(1);
        }
        // Guards the loop below: if nothing had scrolled, the ticked row would still be visible
        // and the loop would fail on it.
        assertTrue(list.getFirstVisiblePosition() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse(((CheckBox) list.getChildAt(i).findViewById(R.id.cbFeedback)).isChecked());
        }
    }

    @Test
    public void feedbackListShowsTenThenTheRest() throws Exception {
        OkHttpClient session = SeededUser.session();
        // Sends twelve picture-less items, numbered 1 to 12, straight to the server with the
        // seeded session.
        for (int i = 1; i <= 12; i++) {
            SeededUser.call(session, "SendFeedback", "type", "1", "content", "问题" + i, "imgkey", "");
        }
        FeedbackQueryActivity screen = openQuery();
        XListView list = screen.findViewById(R.id.xlFeedback);
        ListAdapter rows = list.getAdapter();
        // The adapter holds two rows besides the data, so 10 data rows means the first page holds
        // ten, and the text of item 12 shows that the newest come first.
        assertEquals(10, rows.getCount() - 2);
        assertTrue(AppStart.texts(screen).contains("问题12"));
        // An empty image key leaves the row's picture view gone.
        assertEquals(View.GONE, rows.getView(1, null, list).findViewById(R.id.ivPic).getVisibility());
        // The last adapter position is the footer, and clicking it loads the next page.
        View footer = rows.getView(rows.getCount() - 1, null, list);
        footer.performClick();
        AppStart.idle(300);
        // The remaining two arrive, and the first item sent is the last data row, at position 12.
        assertEquals(12, rows.getCount() - 2);
        assertEquals("问题1", ((FeedBack) rows.getItem(12)).getFcontent());
        // With nothing left to load, the footer's first child is hidden.
        assertEquals(View.GONE, ((ViewGroup) footer).getChildAt(0).getVisibility());
    }

    private static FeedbackActivity openFeedback() throws Exception {
        // Opens the feedback screen from the home screen's right toolbar button; follow returns
        // the activity that this click started.
        SeededUser.home().findViewById(R.id.btnRight).performClick();
        return AppStart.follow(FeedbackActivity.class);
    }

    private static FeedbackQueryActivity openQuery() throws Exception {
        // Opens the sent-feedback list from the profile screen, then idles 300 ms so the server's
        // first page is already in the adapter.
        SeededUser.profile().findViewById(R.id.layFeedback).performClick();
        FeedbackQueryActivity screen = AppStart.follow(FeedbackQueryActivity.class);
        AppStart.idle(300);
        return screen;
    }

    private static void confirm(FeedbackActivity screen) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Calls the handler for the confirm menu item directly, just as a tap on the toolbar item
        // would.
        screen.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.menu_confirm));
    }
}
