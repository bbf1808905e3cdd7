/*
 * Robolectric tests on a map state of 1080×1920 pixels at zoom 18, built fresh in setUp so that
 * the screen centre sits on map point (1000000, 500000). Each test applies a pan, rotate-around,
 * rotate or tilt gesture element, then checks the result by turning screen pixels back into map
 * points through mapPointAt. The last test covers the Mercator conversion between
 * latitude/longitude and pixels, including a round trip and clamping at the world's edge.
 */
package com.autonavi.amap.mapcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.Point;

import com.autonavi.ae.gmap.GLMapState;
import com.autonavi.amap.mapcore.c.PanElement;
import com.autonavi.amap.mapcore.c.RotateAroundElement;
import com.autonavi.amap.mapcore.c.RotateElement;
import com.autonavi.amap.mapcore.c.TiltElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Gesture elements applied to the map state, and the Mercator projection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapCoreTest {
    private static final int W = 1080;
    private static final int H = 1920;
    // zoom 18: one screen pixel is 4 map points
    private GLMapState state;

    @Before
    public void setUp() {
        state = new GLMapState(W, H, 18);
        state.a(1000000, 500000);
        state.i();
    }

    /**
     * Converts a screen pixel to a map point in two steps through a float intermediate. It returns
     * a new IPoint, so callers can keep several results side by side.
     */
    private IPoint mapPointAt(int screenX, int screenY) {
        FPoint gl = FPoint.a();
        state.a(screenX, screenY, gl);
        IPoint point = new IPoint();
        state.b(gl.x, gl.y, point);
        gl.b();
        return point;
    }

    private static void assertNear(int expectedX, int expectedY, IPoint actual) {
        // A tolerance of one map point absorbs rounding in the float projection.
        assertEquals(expectedX, actual.x, 1);
        assertEquals(expectedY, actual.y, 1);
    }

    @Test
    public void panMovesTheCentreAgainstTheDrag() {
        // Only whole pixels count: the 10.7 and -5 pixel drag moves the centre by 10 and 5 pixels,
        // times 4 points each, so by -40 and +20, against the drag.
        PanElement pan = PanElement.obtain(0, 10.7f, -5f);
        pan.width = W;
        pan.height = H;
        pan.apply(state);
        assertNear(1000000 - 40, 500000 + 20, mapPointAt(W / 2, H / 2));
    }

    @Test
    public void rotateAroundTurnsTheMapAndKeepsThePivot() {
        // The pivot is 200 pixels right of centre, which is 800 map points at 4 points per pixel.
        IPoint pivot = mapPointAt(W / 2 + 200, H / 2);
        RotateAroundElement.obtain(0, 90, W / 2 + 200, H / 2).apply(state);
        assertEquals(90f, state.g(), 0f);
        assertNear(pivot.x, pivot.y, mapPointAt(W / 2 + 200, H / 2));
        // the centre swings a quarter turn around the pivot
        assertNear(pivot.x, pivot.y - 800, mapPointAt(W / 2, H / 2));
    }

    @Test
    public void rotateAddsToItsAngleAndKeepsThePivot() {
        // Unlike the rotate-around element, this one adds its 30 to the starting 10 without moving
        // the centre, and g() stays 0 even though the pivot is off-centre.
        state.c(10);
        RotateElement rotate = RotateElement.obtain(0, 30, W / 2 + 200, H / 2 + 100);
        rotate.apply(state);
        assertEquals(40f, state.h(), 0f);
        assertNear(1000000, 500000, mapPointAt(W / 2, H / 2));
        assertEquals(0f, state.g(), 0f);
    }

    private float tilt(float from, float by) {
        // Sets the starting tilt, applies the change and returns the tilt that results.
        state.a(from);
        TiltElement.obtain(0, by).apply(state);
        return state.j();
    }

    @Test
    public void tiltStaysWithinItsLimits() {
        // 30+20 gives 50 freely, 50+20 stops at the 65 ceiling, and 10-20 stops at the 0 floor.
        assertEquals(50f, tilt(30, 20), 0f);
        assertEquals(65f, tilt(50, 20), 0f);
        assertEquals(0f, tilt(10, -20), 0f);
        // lowering from above 40 stops at 40 once, then goes on
        assertEquals(45f, tilt(50, -5), 0f);
        // 50-15 would be 35 but stops at 40, while starting at 40 the same kind of step goes on to
        // 30.
        assertEquals(40f, tilt(50, -15), 0f);
        assertEquals(30f, tilt(40, -10), 0f);
    }

    @Test
    public void projectionRoundTripsAndClamps() {
        // At zoom 0 the world is 256 pixels wide, so latitude 0 and longitude 0 land at (128,
        // 128).
        Point origin = MapProjection.latLngToPoint(0, 0, 0);
        assertEquals(128, origin.x);
        assertEquals(128, origin.y);
        Point city = MapProjection.latLngToPoint(39.9087, 116.3975, 20);
        // The round trip at zoom 20 must come back within 1e-5 degree, with latitude read from b
        // and longitude from a.
        c_2 back = MapProjection.pixelToLatLng(city.x, city.y, 20);
        assertEquals(39.9087, back.b, 1e-5);
        assertEquals(116.3975, back.a, 1e-5);
        // At zoom 1 the world is 512 pixels, so longitude 180 clamps to the last column, 511, and
        // latitude 89, past the projection's limit, clamps to row 0.
        Point corner = MapProjection.latLngToPoint(89, 180, 1);
        assertEquals(511, corner.x);
        assertEquals(0, corner.y);
        // The mirrored latitude must give a different y, which catches a projection that loses the
        // sign.
        assertNotEquals(city.y, MapProjection.latLngToPoint(-39.9087, 116.3975, 20).y);
    }
}
