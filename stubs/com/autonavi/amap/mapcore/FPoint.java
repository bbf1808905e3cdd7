/*
 * Stand-in for the AMap 3D map SDK's FPoint, which no registry serves: a pooled float point in
 * GLMapState's GL coordinates; a() takes one from the pool, b() gives it back.
 */
package com.autonavi.amap.mapcore;

import com.autonavi.ae.gmap.f.g;

public class FPoint {
    private static final g.b_2<FPoint> POOL = new g.b_2<>(32);
    public float x;
    public float y;

    public static FPoint a() {
        FPoint point = POOL.a();
        return point != null ? point : new FPoint();
    }

    public void b() {
        POOL.a(this);
    }
}
