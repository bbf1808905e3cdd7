/*
 * Exercises the ride records list in CarRecordActivity (paging, load more from the footer and pull
 * to refresh), RecordDetailActivity's fields and text sizing, and the markers and line
 * PolylineActivity draws for a track. Rides are first created on the per-test server through
 * SeededUser.rides, so every screen shows what the server returns. The list adapter counts two
 * rows beyond the rides, which is why counts subtract 2, the first ride sits at position 1 and the
 * last position is the footer.
 */
package com.dallevan.dc.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.dallevan.dc.R;
import com.dallevan.dc.activity.CarRecordActivity;
import com.dallevan.dc.activity.PolylineActivity;
import com.dallevan.dc.activity.RecordDetailActivity;
import com.dallevan.dc.beans.RecordBean;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.widget.XListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 31: ride records (list, refresh, load more), a record's detail and its track on the map. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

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
    public void listLoadsMoreUntilAllAreShownAndRefreshShowsTheNewest() throws Exception {
        // Twelve rides on bike 100000001, each ending ten minutes after it began.
        SeededUser.rides("100000001", 12, 10);
        SeededUser.profile().findViewById(R.id.layRecord).performClick();
        CarRecordActivity screen = AppStart.follow(CarRecordActivity.class);
        XListView list = screen.findViewById(R.id.xlCarRecord);
        ListAdapter rows = list.getAdapter();
        // Waits until the adapter holds more than its two extra rows, meaning the first page has
        // arrived.
        AppStart.until(() -> rows.getCount() > 2);
        View footer = rows.getView(rows.getCount() - 1, null, list);
        assertEquals(10, rows.getCount() - 2);
        // The footer's first child is visible when more rides can be loaded.
        assertEquals(View.VISIBLE, ((ViewGroup) footer).getChildAt(0).getVisibility());

        footer.performClick();
        AppStart.idle(300);
        // The tap loads the remaining two, for 10 + 2 = 12 rides.
        assertEquals(12, rows.getCount() - 2);
        // all twelve shown: load more is off
        assertEquals(View.GONE, ((ViewGroup) footer).getChildAt(0).getVisibility());

        // One newer ride on another bike, so the refreshed list must start with it.
        SeededUser.rides("100000003", 1, 5);
        // A pull down: press at y=100, move to y=200, release, dragging the list 100 pixels.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 200, 0));
        AppStart.idle(300);
        // Refresh replaces the list with the first page: 10 of the 13 rides, newest first at
        // position 1, so load more is offered again.
        assertEquals(10, rows.getCount() - 2);
        assertEquals("100000003", ((RecordBean) rows.getItem(1)).getBikeNo());
        assertEquals(View.VISIBLE, ((ViewGroup) footer).getChildAt(0).getVisibility());
    }

    @Test
    public void detailShowsThePlacesAndItsMenuDrawsTheTrack() throws Exception {
        SeededUser.rides("100000001", 1, 10);
        SeededUser.profile().findViewById(R.id.layRecord).performClick();
        XListView list = AppStart.follow(CarRecordActivity.class).findViewById(R.id.xlCarRecord);
        AppStart.until(() -> list.getAdapter().getCount() > 2);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        RecordDetailActivity detail = AppStart.follow(RecordDetailActivity.class);
        AppStart.idle(100);
        // The time shows the ten minutes between Rent and UploadRecord made by rides.
        assertEquals("10", text(detail, R.id.tvTime));
        assertEquals("1.50元", text(detail, R.id.tvMoney));
        assertEquals("100000001", text(detail, R.id.tvBikeNo));
        // a free bike's start has no place name: the geocoder's address of the start point
        assertEquals("拱墅区武林街道体育场路1号", text(detail, R.id.tvStartLoc));
        // The end place is the station name the server reports for the record.
        assertEquals("湖滨站", text(detail, R.id.tvEndLoc));
        // a place is sized anew each time its view narrows or widens
        TextView start = detail.findViewById(R.id.tvStartLoc);
        float size = start.getTextSize();
        int left = start.getLeft(), right = start.getRight();
        // Narrows the view to 20 pixels wide, which must shrink the text.
        start.layout(left, start.getTop(), left + 20, start.getBottom());
        assertTrue(start.getTextSize() < size);
        start.layout(left, start.getTop(), right, start.getBottom());
        // Restoring the width brings back exactly the first size, so sizing starts again from the
        // full size and does not only ever shrink.
        assertEquals(size, start.getTextSize(), 0f);

        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        // Calls onOptionsItemSelected directly with the toolbar's track item.
        detail.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.menu_polyline));
        PolylineActivity track = AppStart.follow(PolylineActivity.class);
        AppStart.idle(300);
        MapView map = track.findViewById(R.id.bdmapView);
        List<LatLng> markers = new ArrayList<>();
        // Every child of this map is taken to carry a Marker tag; any other child would fail the
        // cast.
        for (int i = 0; i < map.getChildCount(); i++) {
            markers.add(((Marker) map.getChildAt(i).getTag()).getPosition());
        }
        // the bike went from 30.2601,120.1625 to 30.265,120.158
        assertEquals(2, markers.size());
        // Start before end: 30.265 - 30.2601 = 0.0049 and 120.158 - 120.1625 = -0.0045, each
        // checked within 1e-4.
        assertEquals(0.0049, markers.get(1).latitude - markers.get(0).latitude, 1e-4);
        assertEquals(-0.0045, markers.get(1).longitude - markers.get(0).longitude, 1e-4);
        List<Polyline> lines = polylines(map.getMap());
        assertEquals(1, lines.size());
        // A single line whose points are the two marker positions in the same order.
        assertEquals(markers, lines.get(0).getPoints());
    }

    @Test
    public void recordWithoutPlacesOrTrackShowsUnknownAndClosesTheMap() throws Exception {
        // Signs in and reaches Home before the detail screen is opened directly.
        SeededUser.home();
        RecordBean record = new RecordBean();
        record.setBikeNo("100000002");
        record.setRentTime("2020-01-01 08:00:00");
        record.setReturnTime("2020-01-01 08:10:00");
        record.setTradeSum("1.50");
        Bundle bundle = new Bundle();
        bundle.putSerializable("carRecord", record);
        // Opened by index with the record under the key carRecord, and the record carries no place
        // or track.
        AppNavigator.INSTANCE.startActivityByIndex(14, bundle);
        RecordDetailActivity detail = AppStart.follow(RecordDetailActivity.class);
        AppStart.idle(100);
        // With no place data, both places show the unknown text.
        assertEquals("未知", text(detail, R.id.tvStartLoc));
        assertEquals("未知", text(detail, R.id.tvEndLoc));

        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        detail.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.menu_polyline));
        PolylineActivity track = AppStart.follow(PolylineActivity.class);
        AppStart.idle(300);
        assertEquals("轨迹不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(track.isFinishing());
        // With no track, the map screen shows its toast and closes itself, leaving the detail
        // screen open.
        assertFalse(detail.isFinishing());
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<Polyline> polylines(AMap map) throws Exception {
        // Reads AMap's private polylines field by reflection, and throws NoSuchFieldException if
        // AMap has no such field.
        Field field = AMap.class.getDeclaredField("polylines");
        field.setAccessible(true);
        return (List<Polyline>) field.get(map);
    }
}
