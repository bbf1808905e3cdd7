/*
 * Checks the about, help and settings screens, and the entry activity that handles share messages,
 * each reached as the app reaches it after AppStart has started a server. The about test presses
 * the upgrade button and then feeds the screen's private download listener a hand-made task. The
 * help and settings test opens screens by index through AppNavigator and taps each settings row in
 * turn. The message test launches the entry activity with intents built from the share library's
 * extra names.
 */
package com.dallevan.dc.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.activity.AboutActivity;
import com.dallevan.dc.activity.FeedbackActivity;
import com.dallevan.dc.activity.HelpActivity;
import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.activity.SetActivity;
import com.dallevan.dc.activity.SplashActivity;
import com.dallevan.dc.record.SeededUser;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.wxapi.WXEntryActivity;

import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 35 (About), 36 (Help and Set) and the share half of 41 (a message from WeChat). */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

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
    public void aboutShowsTheVersionAndTheUpgradeCheckOnItsButton() throws Exception {
        SeededUser.profile().findViewById(R.id.layAbout).performClick();
        AboutActivity about = AppStart.follow(AboutActivity.class);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_about_versioncode)).getText().toString());
        TextView button = about.findViewById(R.id.progressButton);
        button.setText(""); // what the check writes, not what the screen showed on opening
        button.performClick();
        AppStart.idle(10);
        // After the check, the button reads the up-to-date text.
        assertEquals(about.getString(R.string.update_newest), button.getText().toString());

        // a download that does not know its size yet shows progress
        DownloadListener listener = ReflectionHelpers.getField(about, "downloadListener");
        // The task reports status 2 with saved and total lengths of 0; no percentage can be formed
        // from a total of 0, and the button must still show the progress text.
        listener.onReceive(new DownloadTask() {
            public int getStatus() { return 2; }
            public long getSavedLength() { return 0; }
            public long getTotalLength() { return 0; }
        });
        AppStart.idle(10);
        assertEquals(about.getString(R.string.update_progress), button.getText().toString());
    }

    @Test
    public void helpListsItsTopicsAndSetRowsDoTheirWork() throws Exception {
        HomeActivity home = SeededUser.home();
        // Help is opened by index through the navigator singleton. texts gathers the screen's
        // text, in which the four topics appear in this order, one per line.
        AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_HELP, null);
        String topics = AppStart.texts(AppStart.follow(HelpActivity.class));
        assertTrue(topics, topics.contains("租车方法\n租车还车问题\n车锁问题\nApp问题"));

        AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_SET, null);
        SetActivity set = AppStart.follow(SetActivity.class);
        // These two rows only toast their own titles.
        set.findViewById(R.id.ll_set_msgremind).performClick();
        assertEquals("消息提醒", ShadowToast.getTextOfLatestToast());
        set.findViewById(R.id.ll_set_version_information).performClick();
        assertEquals("版本信息", ShadowToast.getTextOfLatestToast());
        set.findViewById(R.id.ll_set_feedback).performClick();
        AppStart.follow(FeedbackActivity.class);
        // Exit finishes both the settings screen and the home screen beneath it.
        set.findViewById(R.id.ll_set_exitsystem).performClick();
        assertTrue(set.isFinishing() && home.isFinishing());
    }

    @Test
    public void messageFromWechatShowsItsAppContentOrOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A show action with only a title, which the first launch below must finish at once
        // without any toast.
        Intent show = new Intent(app, WXEntryActivity.class)
                .putExtra(WechatHandlerActivity.EXTRA_ACTION, WechatHandlerActivity.ACTION_SHOW)
                .putExtra(WechatHandlerActivity.EXTRA_TITLE, "湖滨站");
        // without app content there is nothing to show
        assertTrue(AppStart.launch(WXEntryActivity.class, show).isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // putExtra changes the same intent, so this launch carries the title and the extra info,
        // and the info is what gets toasted.
        AppStart.launch(WXEntryActivity.class, show.putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "station=HZ0001"));
        assertEquals("station=HZ0001", ShadowToast.getTextOfLatestToast());

        // Switches the same intent to the get action, which starts the splash screen instead.
        show.putExtra(WechatHandlerActivity.EXTRA_ACTION, WechatHandlerActivity.ACTION_GET);
        AppStart.launch(WXEntryActivity.class, show);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
    }
}
