/*
 * Tests the home map screen on a 360 by 640 dp screen, started through MapHome while a server
 * runs. Map markers are read as views whose tags are Marker objects; tests find them by icon
 * resource through icon, or by text through MapHome.marker. Camera moves are followed by looper
 * idling, so the screen's camera-stop handling can ask the server for nearby bikes and stations
 * and redraw. The tests cover the location marker and compass, bike and station markers with their
 * info windows, a route from the current location to a station, and the share chooser.
 */
package com.dallevan.dc.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.dallevan.dc.R;
import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.util.AppState;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17, 18, 19 and 21 on the home map: the fix, nearby bikes and stations, a route, sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeMapTest {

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
    public void fixMovesCameraAndDrawsMarkerCircleTurnedByCompass() throws Exception {
        // The orientation sensor is added before the screen starts, so the event sent further down
        // reaches the screen's listener.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(compass);
        HomeActivity home = MapHome.start();

        // The app's last location, read from shared state; the markers and the circle must match
        // it exactly, with a delta of 0.
        double lat = AppState.lastLocation.getLatitude();
        double lng = AppState.lastLocation.getLongitude();
        // the location marker and the camera's centre marker, both on the fix
        Marker location = icon(home, R.drawable.navi_map_gps_locked);
        assertEquals(lat, location.getPosition().latitude, 0);
        assertEquals(lng, location.getPosition().longitude, 0);
        assertEquals(lat, icon(home, R.drawable.center_point).getPosition().latitude, 0);
        Circle accuracy = MapHome.map(home).getMap().getCircles().get(0);
        assertEquals(lat, accuracy.getCenter().latitude, 0);
        // The accuracy circle has a radius of 25.
        assertEquals(25, accuracy.getRadius(), 0);

        // An orientation of 90 turns the location marker to 270, which is 360 minus the heading.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(compass, new float[]{90, 0, 0}).build());
        assertEquals(270, location.getRotateAngle(), 0);

        // panned away, "my location" brings the camera back to the fix
        MapHome.map(home).getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(30.2925, 120.2057)));
        AppStart.idle(100);
        assertEquals(30.2925, icon(home, R.drawable.center_point).getPosition().latitude, 0);
        home.findViewById(R.id.btnGoLoc).performClick();
        AppStart.idle(100);
        assertEquals(lng, icon(home, R.drawable.center_point).getPosition().longitude, 0);
    }

    /**
     * Returns the first marker whose icon came from the given drawable, and fails the test with
     * that drawable's id if none did.
     */
    private static Marker icon(HomeActivity home, int drawable) {
        for (View v : MapHome.markers(home)) {
            if (((Marker) v.getTag()).getIcon().getResId() == drawable) {
                return (Marker) v.getTag();
            }
        }
        throw new AssertionError("no marker drawn with " + drawable);
    }

    @Test
    public void cameraStopShowsBikesAndStationsWithInfoWindows() throws Exception {
        HomeActivity home = MapHome.start();
        // Each marker call finds a marker view by its text and fails if no view has it: two bikes,
        // plus two stations holding two bikes and one.
        assertTrue(MapHome.marker(home, "车辆编号：100000001").isShown());
        MapHome.marker(home, "车辆编号：100000002");
        View station = MapHome.marker(home, "可租车辆：2辆");
        MapHome.marker(home, "可租车辆：1辆");

        // A first tap on a station opens its info window with the go-there title and its bike
        // count, and a second tap closes it.
        station.performClick();
        View window = MapHome.infoWindow(home);
        assertEquals("到这里去", ((TextView) window.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("可租车辆：2辆", ((TextView) window.findViewById(R.id.tvInfo)).getText().toString());
        station.performClick();
        assertNull(MapHome.infoWindow(home));

        // a pan to the east: only the one bike there, with the location and centre markers
        MapHome.map(home).getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(30.2925, 120.2057)));
        // Idles twice so the camera-stop request and the redraw that follows both finish before
        // the markers are counted.
        AppStart.idle(300);
        AppStart.idle(300);
        // Three markers after the pan: bike 100000004 plus the location and centre markers.
        assertEquals(3, MapHome.markers(home).size());
        MapHome.marker(home, "车辆编号：100000004");

        // After a pan to a place with nothing near it, the screen toasts that no stations or bikes
        // are nearby.
        MapHome.map(home).getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(31.19, 121.32)));
        AppStart.idle(300);
        AppStart.idle(300);
        assertTrue(ShadowToast.showedToast("附近没有站点/车"));
    }

    @Test
    public void stationInfoWindowRoutesThereOrToastsWhenTooFar() throws Exception {
        HomeActivity home = MapHome.start();
        View station = MapHome.marker(home, "可租车辆：2辆");
        station.performClick();
        // Tapping the info window and choosing option 0 through MapHome draws one polyline; it
        // starts at the user's location, and its second point has the station's longitude.
        MapHome.infoWindow(home).performClick();
        MapHome.choose(0);
        AppStart.idle(100);
        List<Polyline> lines = MapHome.map(home).getMap().getPolylines();
        assertEquals(1, lines.size());
        assertEquals(AppState.lastLocation.getLatitude(), lines.get(0).getPoints().get(0).latitude, 0);
        assertEquals(((Marker) station.getTag()).getPosition().longitude, lines.get(0).getPoints().get(1).longitude, 0);

        // seen from Shanghai, the station is beyond any route: the old one stays
        System.setProperty("amap.location", "31.1942,121.3200");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppStart.idle(300);
        MapHome.marker(home, "可租车辆：2辆").performClick();
        MapHome.infoWindow(home).performClick();
        MapHome.choose(0);
        AppStart.idle(100);
        assertTrue(ShadowToast.showedToast("路线规划失败"));
        // The failed plan leaves the earlier polyline list unchanged.
        assertEquals(lines, MapHome.map(home).getMap().getPolylines());
    }

    @Test
    public void shareHandsTheAppToTheSystemChooser() throws Exception {
        HomeActivity home = MapHome.start();
        // Share starts a chooser that wraps a send intent, with the app's name as the subject and
        // its pitch and web link as the text.
        home.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("达乐单车", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("走路太远，坐车怕堵，那就骑达乐单车吧。 http://bike.example/publicbike/qxym/ptqx/m-index.html",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
