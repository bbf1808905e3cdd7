/*
 * A pooled step that adds a rotation to the angle from mapgl.h(), writes it with mapgl.c() and
 * calls i(). Unless fixed is set, it pivots on the screen point offsetX/offsetY, looking up that
 * pixel's map point before and after rotating and shifting the center by the difference; unlike
 * the rotate-around step it ignores alternate and the secondary coordinates.
 */
package com.autonavi.amap.mapcore.c;

import com.autonavi.ae.gmap.GLMapState;
import com.autonavi.ae.gmap.f.g;
import com.autonavi.amap.mapcore.IPoint;

public class RotateElement extends OverlayElement {
    private static final g.b_2<RotateElement> POOL = new g.b_2<>(256);
    public float rotation = 0.0F;
    public int offsetX = 0;
    public int offsetY = 0;

    public RotateElement(int level, float rotation, int offsetX, int offsetY) {
        super(level);
        this.reset(level, rotation, offsetX, offsetY);
    }

    /**
     * A reused element keeps width, height and flags from earlier use; reset sets only level,
     * rotation and offsets.
     */
    public static RotateElement obtain(int level, float rotation, int offsetX, int offsetY) {
        RotateElement sRotateElement = POOL.a();
        if (sRotateElement == null) {
            sRotateElement = new RotateElement(level, rotation, offsetX, offsetY);
        } else {
            sRotateElement.reset(level, rotation, offsetX, offsetY);
        }

        return sRotateElement;
    }

    private void reset(int level, float rotation, int offsetX, int offsetY) {
        this.setLevel(level);
        this.rotation = rotation;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }


    private void applyRotation(GLMapState mapgl) {
        float newAngle = mapgl.h() + this.rotation;
        mapgl.c(newAngle);
        mapgl.i();
    }

    @Override
    public void apply(GLMapState mapgl) {
        if (this.fixed) {
            this.applyRotation(mapgl);
        } else {
            int posX = this.offsetX;
            int posY = this.offsetY;
            IPoint mapPosition = null;
            IPoint mapSecondaryPosition = null;
            // The offsets are a screen pivot, not a shift: with both at zero or below, the angle
            // changes without moving the center.
            if (posX > 0 || posY > 0) {
                mapPosition = IPoint.a();
                mapSecondaryPosition = IPoint.a();
                computeMapPoint(mapgl, posX, posY, mapPosition);
                mapgl.a(mapPosition.x, mapPosition.y);
            }
            this.applyRotation(mapgl);
            if (posX > 0 | posY > 0) {
                // shift the center back so the pivot point stays in place
                computeMapPoint(mapgl, posX, posY, mapSecondaryPosition);
                // Example: a pivot map point of (500, 800) before and (520, 790) after gives (480,
                // 810).
                mapgl.a(mapPosition.x * 2 - mapSecondaryPosition.x, mapPosition.y * 2 - mapSecondaryPosition.y);
                mapgl.i();
            }

            if (mapPosition != null) {
                mapPosition.b();
            }

            if (mapSecondaryPosition != null) {
                mapSecondaryPosition.b();
            }
        }

    }

    public void recycle() {
        POOL.a(this);
    }

    public static void clearPool() {
        POOL.b();
    }
}
