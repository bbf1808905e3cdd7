/*
 * Holds a map animation's state: start and end bounds and points, timing, repeat settings and an
 * interpolator that defaults to accelerate-decelerate; start or restart rewind the run flags, and
 * clone yields a copy with its own empty bound and point objects.
 */
package com.autonavi.amap.mapcore.a;

import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class MapAnimation implements Cloneable {
    com.amap.api.maps.model.a.a_2.a_3 listener;
    boolean paused;
    boolean started = false;
    boolean finished = false;
    boolean cancelled = false;
    RectF fromBounds = new RectF();
    RectF toBounds = new RectF();
    b_2 fromPoint = new b_2();
    b_2 toPoint = new b_2();
    boolean reversed = false;
    boolean fillEnabled = true;
    boolean pending = false;
    long startTime = -1L;
    long duration = 500L;
    int repeatCount = 0;
    int currentRepeat = 0;
    int repeatMode = 1;
    private float speed = 1.0f;
    private boolean inverted = false;
    private boolean firstFrame = true;
    Interpolator interpolator;
    private boolean needsInit = true;


    public MapAnimation() {
        this.paused = false;

        ensureInterpolator();
    }

    public MapAnimation copy() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the listener and interpolator stay shared, while
        // the four bound and point fields get new empty objects, not copies of the original
        // values.
        MapAnimation copy = (MapAnimation) super.clone();
        copy.fromBounds = new RectF();
        copy.toBounds = new RectF();
        copy.fromPoint = new b_2();
        copy.toPoint = new b_2();
        return copy;
    }


    public void start(long startTimeMillis) {
        this.startTime = startTimeMillis;
        this.started = false;
        this.finished = false;
        this.cancelled = false;
        // Rewinding clears the repeat counter and flags but leaves duration, repeatCount and
        // repeatMode as they were set.
        this.currentRepeat = 0;
        this.firstFrame = true;
    }

    public void setListener(com.amap.api.maps.model.a.a_2.a_3 listener) {
        this.listener = listener;
    }


    public void restart() {
        start(android.view.animation.AnimationUtils.currentAnimationTimeMillis());
    }


    protected void ensureInterpolator() {
        if (interpolator == null) {
            interpolator = new AccelerateDecelerateInterpolator();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
