/*
 * Stand-in for the AMap 3D map SDK's IPoint, which no registry serves: a pooled integer map point
 * (world pixels at zoom 20); a() takes one from the pool, b() gives it back.
 */
package com.autonavi.amap.mapcore;

import com.autonavi.ae.gmap.f.g;

public class IPoint {
    private static final g.b_2<IPoint> POOL = new g.b_2<>(32);
    public int x;
    public int y;

    public static IPoint a() {
        IPoint point = POOL.a();
        return point != null ? point : new IPoint();
    }

    public void b() {
        POOL.a(this);
    }
}
