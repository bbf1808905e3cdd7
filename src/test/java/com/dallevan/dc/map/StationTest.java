/*
 * Checks that the station sync copies the server's stations into the local db_station table, and
 * that favouriting a station from the map sets its collect flag, lists it on the favourites screen
 * and that a long press there removes it. favourite taps a marker chosen by its snippet, taps the
 * info window that opens, then picks the second item of the list dialog. rows reads every row
 * through StationDaoImpl keyed by station code, so each assertion sees the database as it is at
 * that moment.
 */
package com.dallevan.dc.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.activity.ProfileActivity;
import com.dallevan.dc.activity.StationStoreActivity;
import com.dallevan.dc.base.database.DatabaseHelper;
import com.dallevan.dc.base.database.StationDaoImpl;
import com.dallevan.dc.base.model.StationBean;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.station.StationSyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 22 and 23: station favourites from the map, and the station sync into db_station. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StationTest {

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
    public void startSyncsEveryStation() throws Exception {
        MapHome.start();
        Map<String, StationBean> rows = rows();
        // The server holds three stations, and the sync run on start stores all of them.
        assertEquals(3, rows.size());
        assertEquals("湖滨站", rows.get("HZ0001").getName());
        assertEquals("C8:FD:19:A0:00:02", rows.get("HZ0002").getMac());
        // Longitude is stored as a string with six decimals, under the getter named getLontitude.
        assertEquals("120.152000", rows.get("HZ0003").getLontitude());
    }

    @Test
    public void favouritesFromTheMapAreListedAndALongPressRemovesOne() throws Exception {
        HomeActivity home = MapHome.start();
        // Markers are found by the bike count in their snippet: the two-bike marker is HZ0001 and,
        // by the checks below, the one-bike marker is HZ0002.
        favourite(home, "可租车辆：2辆");
        assertEquals("站点已收藏", ShadowToast.getTextOfLatestToast());
        favourite(home, "可租车辆：1辆");
        assertTrue(rows().get("HZ0001").isCollect());
        assertFalse(rows().get("HZ0003").isCollect());

        home.findViewById(R.id.btnLeft).performClick();
        ProfileActivity profile = AppStart.follow(ProfileActivity.class);
        profile.findViewById(R.id.layStore).performClick();
        StationStoreActivity store = AppStart.follow(StationStoreActivity.class);
        ListView list = store.findViewById(R.id.listView);
        // Both favourites are listed, the one favourited second at row 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("武林广场站", name(list, 1));

        // Calls the long-click listener directly with row 0's view, position 0 and id 0, which
        // opens the confirmation alert.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        MapHome.confirm();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("武林广场站", name(list, 0));
        // Removing the favourite clears the flag only on HZ0001; HZ0002 keeps it.
        assertFalse(rows().get("HZ0001").isCollect());
        assertTrue(rows().get("HZ0002").isCollect());
    }

    @Test
    public void anUnsyncedFavouriteIsStoredAndKeptByTheNextSync() throws Exception {
        HomeActivity home = MapHome.start();
        // Emptying the table means the favourite below is for a station the database does not yet
        // hold.
        new DatabaseHelper(home).getWritableDatabase().delete("db_station", null, null);
        favourite(home, "可租车辆：2辆");
        StationBean stored = rows().get("HZ0001");
        assertTrue(stored.isCollect());
        // Favouriting an unsynced station inserts a full row, name included, and not just the
        // flag.
        assertEquals("湖滨站", stored.getName());

        StationSyncTask sync = new StationSyncTask(home);
        // The task is handed to Home's component before it runs.
        home.getComponent().injectSyncTask(sync);
        sync.execute();
        // settle waits on the serial executor, so the sync has finished before the rows are read.
        MapHome.settle();
        assertTrue(rows().get("HZ0001").isCollect());
        // The sync keeps the flag on the existing HZ0001 row, while HZ0002 is inserted fresh
        // without one.
        assertFalse(rows().get("HZ0002").isCollect());
    }

    private static void favourite(HomeActivity home, String station) {
        MapHome.marker(home, station).performClick();
        MapHome.infoWindow(home).performClick();
        MapHome.choose(1);
    }

    private static String name(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.item_string)).getText().toString();
    }

    /**
     * A HashMap keyed by code; if two rows shared a code, the later one would replace the earlier.
     */
    private static Map<String, StationBean> rows() {
        Map<String, StationBean> rows = new HashMap<>();
        List<StationBean> all = StationDaoImpl.getInstance(RuntimeEnvironment.getApplication()).getAll();
        for (StationBean bean : all) {
            rows.put(bean.getCode(), bean);
        }
        return rows;
    }
}
