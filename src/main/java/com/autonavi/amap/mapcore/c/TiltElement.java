/*
 * A pooled step that adds tilt to the value from mapgl.j(), limits the result to 0 through 65,
 * writes it with mapgl.a and calls i().
 */
package com.autonavi.amap.mapcore.c;

import com.autonavi.ae.gmap.GLMapState;
import com.autonavi.ae.gmap.f.g;

public class TiltElement extends OverlayElement {
    private static final g.b_2<TiltElement> POOL = new g.b_2<>(256);
    public float tilt = 0.0F;

    public TiltElement(int level, float tilt) {
        super(level);
        this.tilt = tilt;
    }

    public static TiltElement obtain(int level, float tilt) {
        TiltElement sTiltElement = POOL.a();
        if (sTiltElement == null) {
            sTiltElement = new TiltElement(level, tilt);
        } else {
            sTiltElement.reset(level, tilt);
        }

        return sTiltElement;
    }

    private void reset(int level, float tilt) {
        this.setLevel(level);
        this.tilt = tilt;
    }


    @Override
    public void apply(GLMapState mapgl) {
        float newTilt = mapgl.j() + this.tilt;
        // Branch order matters: the range limits win, so from 50 a change of -60 gives 0, not the
        // 40 stop. From 50 a change of -20 stops at 40; the next call, no longer above 40, reaches
        // 20.
        if (newTilt < 0.0F) {
            newTilt = 0.0F;
        } else if (newTilt > 65.0F) {
            newTilt = 65.0F;
        } else if (mapgl.j() > 40.0F && newTilt < 40.0F && mapgl.j() > newTilt) {
            // lowering the tilt from above 40 stops at 40
            newTilt = 40.0F;
        }

        mapgl.a(newTilt);
        mapgl.i();
    }

    public void recycle() {
        POOL.a(this);
    }

    public static void clearPool() {
        POOL.b();
    }
}
