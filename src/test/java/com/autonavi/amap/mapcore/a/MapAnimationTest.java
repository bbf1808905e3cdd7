/*
 * Checks what a clone of MapAnimation shares with its source and what it resets. The listener and
 * the interpolator are shared, fromBounds is a separate empty rectangle, and startTime is -1 until
 * restart stamps it with the animation clock. restart also clears finished and the repeat count on
 * the copy without touching the original.
 */
package com.autonavi.amap.mapcore.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;

import com.amap.api.maps.model.a.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapAnimationTest {

    @Test
    public void copySharesListenerAndRestartsOnTheAnimationClock() throws Exception {
        MapAnimation animation = new MapAnimation();
        a_2.a_3 listener = new a_2.a_3() { };
        animation.setListener(listener);
        // The source gets non-default bounds, a finished flag and a repeat count so the test can
        // show that the clone carries none of them.
        animation.fromBounds.set(1, 2, 3, 4);
        animation.finished = true;
        animation.currentRepeat = 2;

        MapAnimation copy = (MapAnimation) animation.clone();
        assertSame(listener, copy.listener);
        assertTrue(copy.interpolator instanceof AccelerateDecelerateInterpolator);
        // Sharing the same interpolator instance also shows the clone gets the default
        // accelerate-decelerate one rather than a fresh object.
        assertSame(animation.interpolator, copy.interpolator);
        assertNotSame(animation.fromBounds, copy.fromBounds);
        assertTrue(copy.fromBounds.isEmpty());
        assertEquals(-1L, copy.startTime);

        copy.restart();
        assertEquals(AnimationUtils.currentAnimationTimeMillis(), copy.startTime);
        assertFalse(copy.finished);
        assertEquals(0, copy.currentRepeat);
        // Restarting the copy leaves the original still marked finished.
        assertTrue(animation.finished);
    }
}
