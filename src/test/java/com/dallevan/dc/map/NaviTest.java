/*
 * Drives the navigation panel on Home: opening it, picking a destination in NaviLocActivity by
 * search tip or by typed text, and what Home does next, either starting a map app's intent or
 * showing a toast when no map app is installed. A map app counts as installed only once install
 * has added its package to the shadow package manager. follow checks that Home asked for a result
 * with request code 6 and launches the destination screen with Home's own intent; back checks that
 * screen finished with RESULT_OK, feeds its result to Home and returns whatever Home started next.
 * Every test gets its own server, stopped and reset afterwards.
 */
package com.dallevan.dc.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.activity.NaviLocActivity;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 20: navigate to an address through the navi panel and an outside map app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NaviTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so the search tips and coordinates below come from its
        // seeded data.
        server = AppStart.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Clears AppStart's shared state so the next test begins fresh.
        AppStart.reset();
    }

    @Test
    public void searchTipOpensTheMapAppsNavigation() throws Exception {
        // Installed before the first tap on go, so Home builds the intent for this package.
        install("com.autonavi.minimap");
        HomeActivity home = MapHome.start();
        home.findViewById(R.id.btnGoNav).performClick();
        assertTrue(home.findViewById(R.id.layNavi).isShown());
        // With no start chosen, the start field shows the current-location text.
        assertEquals("当前位置", ((TextView) home.findViewById(R.id.tvStartLoc)).getText().toString());

        home.findViewById(R.id.tvEndLoc).performClick();
        NaviLocActivity navi = follow(home);
        ((EditText) navi.findViewById(R.id.etNaviLoc)).setText("广场");
        // Gives the typed text time to bring back search tips.
        AppStart.idle(100);
        ListView tips = navi.findViewById(R.id.listView);
        // The query matches two tips; the wanted place is the row at index 1.
        assertEquals(2, tips.getAdapter().getCount());
        View row = tips.getAdapter().getView(1, null, tips);
        assertEquals("西湖文化广场", ((TextView) row.findViewById(R.id.tvLoc)).getText().toString());
        tips.performItemClick(row, 1, 1);

        // Picking a tip finishes the screen at once, and Home starts the map app as soon as it
        // receives the result, so the intent returned here is the navigation request.
        Intent map = back(home, navi);
        assertEquals("西湖文化广场", ((TextView) home.findViewById(R.id.tvEndLoc)).getText().toString());
        assertEquals("com.autonavi.minimap", map.getPackage());
        // The place name is percent-encoded with Uri.encode, and lat=30.2779, lon=120.1634 are the
        // picked tip's coordinates passed through unchanged.
        assertEquals("androidamap://navi?sourceApplication=悦享骑行&poiname=" + Uri.encode("西湖文化广场") + "&lat=30.2779&lon=120.1634&dev=0&style=2",
                map.getData().toString());
    }

    @Test
    public void emptyAddressAndMissingMapAppShowTheirToasts() throws Exception {
        // No map package is installed in this test until Baidu Map is added further down.
        HomeActivity home = MapHome.start();
        home.findViewById(R.id.btnGoNav).performClick();
        // Tapping go before any destination is set gives a toast and starts nothing.
        home.findViewById(R.id.tvNavi).performClick();
        assertEquals("请先输入目的地", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.tvEndLoc).performClick();
        NaviLocActivity navi = follow(home);
        navi.findViewById(R.id.tvRight).performClick();
        assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
        // An empty address is refused with a toast, and the screen stays open for input.
        assertFalse(navi.isFinishing());

        ((EditText) navi.findViewById(R.id.etNaviLoc)).setText("龙井村");
        navi.findViewById(R.id.tvRight).performClick();
        // The returned intent is ignored: with no map app installed Home starts nothing and shows
        // the toast checked below.
        back(home, navi);
        assertEquals("龙井村", ((TextView) home.findViewById(R.id.tvEndLoc)).getText().toString());
        assertEquals("未安装地图应用", ShadowToast.getTextOfLatestToast());

        // with only Baidu Map installed, "go" asks it for the place by name
        install("com.baidu.BaiduMap");
        // The destination kept from the earlier pick is reused, now that a map app is present.
        home.findViewById(R.id.tvNavi).performClick();
        assertEquals("baidumap://map/navi?query=" + Uri.encode("龙井村"), shadowOf(home).getNextStartedActivity().getData().toString());

        // a typed crossing reaches the map app whole
        home.findViewById(R.id.tvEndLoc).performClick();
        navi = follow(home);
        ((EditText) navi.findViewById(R.id.etNaviLoc)).setText("文一路&学院路");
        navi.findViewById(R.id.tvRight).performClick();
        // getQueryParameter decodes the value, so getting the whole text back shows the ampersand
        // was encoded and did not split the query.
        assertEquals("文一路&学院路", back(home, navi).getData().getQueryParameter("query"));
    }

    private static void install(String app) {
        // A bare PackageInfo with only the package name is enough for the shadow package manager
        // to report the app as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static NaviLocActivity follow(HomeActivity home) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        // A different request code would mean Home started something other than the destination
        // screen.
        assertEquals(6, asked.requestCode);
        return AppStart.launch(NaviLocActivity.class, asked.intent);
    }

    /** Hands the screen's result back to Home; returns what Home then started, if anything. */
    private static Intent back(HomeActivity home, NaviLocActivity navi) {
        assertTrue(navi.isFinishing());
        ShadowActivity result = shadowOf(navi);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // Delivers the screen's result code and data to Home's onActivityResult, matched through a
        // NaviLocActivity intent.
        shadowOf(home).receiveResult(new Intent(home, NaviLocActivity.class), result.getResultCode(), result.getResultIntent());
        // Null when Home started nothing in response.
        return shadowOf(home).getNextStartedActivity();
    }
}
