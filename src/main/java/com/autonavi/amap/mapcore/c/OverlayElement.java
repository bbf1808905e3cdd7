/*
 * Abstract base for steps applied to a GLMapState by apply; subclasses read its level, view size,
 * flags and secondary coordinates.
 */
package com.autonavi.amap.mapcore.c;

import com.autonavi.ae.gmap.GLMapState;
import com.autonavi.amap.mapcore.FPoint;
import com.autonavi.amap.mapcore.IPoint;

public abstract class OverlayElement extends com.autonavi.ae.gmap.b_2 {
    public int width = 0;
    public int height = 0;
    public boolean fixed = false;
    public boolean alternate = false;
    private int level = 0;
    public int secondaryX, secondaryY;
    public OverlayElement(int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public abstract void apply(GLMapState mapgl);

    /**
     * Passes the pixel through mapgl.a into a temporary FPoint, feeds its x and y to mapgl.b to
     * fill the caller's IPoint, then calls b() on the temporary.
     */
    protected void computeMapPoint(GLMapState mapgl, int pixelX, int pixelY, IPoint point) {
        FPoint mapPoint = FPoint.a();
        mapgl.a(pixelX, pixelY, mapPoint);
        mapgl.b(mapPoint.x, mapPoint.y, point);
        mapPoint.b();
    }
}
