/*
 * A pooled step that adds a rotation to the angle read from mapgl.g() and writes it with
 * mapgl.b(), optionally about a screen pivot. With fixed set the angle changes alone; otherwise
 * the pivot is pointX/pointY, or secondaryX/secondaryY when alternate is set, and the center is
 * shifted after rotating.
 */
package com.autonavi.amap.mapcore.c;

import com.autonavi.ae.gmap.GLMapState;
import com.autonavi.ae.gmap.f.g;
import com.autonavi.amap.mapcore.IPoint;

public class RotateAroundElement extends OverlayElement {
    private static final g.b_2<RotateAroundElement> POOL = new g.b_2<>(256);
    public int pointX = 0;
    public int pointY = 0;
    public float rotation = 0.0F;

    public RotateAroundElement(int level, float rotation, int x, int y) {
        super(level);
        this.reset(level, rotation, x, y);
        this.rotation = rotation;
        this.pointX = x;
        this.pointY = y;
    }

    /**
     * A reused element keeps width, height, fixed, alternate and secondary coordinates from
     * earlier use, since reset sets only level, rotation and the pivot.
     */
    public static RotateAroundElement obtain(int level, float rotation, int x, int y) {
        RotateAroundElement sRotateAroundElement = POOL.a();
        if (sRotateAroundElement == null) {
            sRotateAroundElement = new RotateAroundElement(level, rotation, x, y);
        } else {
            sRotateAroundElement.reset(level, rotation, x, y);
        }

        return sRotateAroundElement;
    }

    private void reset(int level, float rotation, int x, int y) {
        this.setLevel(level);
        this.rotation = rotation;
        this.pointX = x;
        this.pointY = y;
    }


    @Override
    public void apply(GLMapState mapgl) {
        float newAngle = this.rotation + mapgl.g();
        if (this.fixed) {
            mapgl.b(newAngle);
            mapgl.i();
        } else {
            int posX = this.pointX;
            int posY = this.pointY;
            if (this.alternate) {
                posX = this.secondaryX;
                posY = this.secondaryY;
            }
            IPoint mapPosition = null;
            IPoint mapSecondaryPosition = null;
            // The pivot is skipped only when both coordinates are zero or negative, e.g. (0, 0) or
            // (-5, -3); (-5, 10) still uses it. The later test with | gives the same result, so
            // both points exist there.
            if (posX > 0 || posY > 0) {
                mapPosition = IPoint.a();
                mapSecondaryPosition = IPoint.a();
                computeMapPoint(mapgl, posX, posY, mapPosition);
                mapgl.a(mapPosition.x, mapPosition.y);
            }
            mapgl.b(newAngle);
            mapgl.i();
            if (posX > 0 | posY > 0) {
                // shift the center back so the pivot point stays in place
                computeMapPoint(mapgl, posX, posY, mapSecondaryPosition);
                // The center becomes 2·first − second, i.e. moved by the difference between the
                // pivot's map point before and after rotating: before (1000, 2000), after (1010,
                // 1995) gives (990, 2005).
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
