/*
 * A pooled step that moves the map by a pixel offset: obtain reuses or builds an element, apply
 * hands mapgl the view center minus the offset, and recycle gives it to POOL.
 */
package com.autonavi.amap.mapcore.c;

import com.autonavi.ae.gmap.GLMapState;
import com.autonavi.ae.gmap.f.g;
import com.autonavi.amap.mapcore.FPoint;

public class PanElement extends OverlayElement {
    static int instanceCount = 0;
    private static final g.b_2<PanElement> POOL = new g.b_2<>(1024);
    public float offsetX = 0.0F;
    public float offsetY = 0.0F;

    public PanElement(int level, float byX, float byY) {
        super(level);
        this.offsetX = byX;
        this.offsetY = byY;
        ++instanceCount;
    }

    /**
     * Only this class synchronizes obtain; instanceCount grows in the constructor alone, so it
     * counts allocations, not reuses, and reset leaves width, height and flags from earlier use.
     */
    public static synchronized PanElement obtain(int level, float byX, float byY) {
        PanElement element = POOL.a();
        if (element == null) {
            element = new PanElement(level, byX, byY);
        } else {
            element.reset(level, byX, byY);
        }

        return element;
    }

    private void reset(int level, float byX, float byY) {
        this.setLevel(level);
        this.offsetX = byX;
        this.offsetY = byY;
    }


    @Override
    public void apply(GLMapState mapgl) {
        int x = (int) this.offsetX;
        int y = (int) this.offsetY;
        // Example: a 1080x1920 view with offset (100.7, -50.2) truncates to (100, -50) and passes
        // (440, 1010); with the default size 0 it passes (-100, 50).
        float mapCenterX = (float) (width >> 1);
        float mapCenterY = (float) (height >> 1);
        FPoint mapp = FPoint.a();
        mapgl.a((int) (mapCenterX - (float) x), (int) (mapCenterY - (float) y), mapp);
        mapgl.a(mapp.x, mapp.y);
        mapgl.i();
        mapp.b();
    }

    public void recycle() {
        POOL.a(this);
    }

    public static void clearPool() {
        POOL.b();
    }
}
