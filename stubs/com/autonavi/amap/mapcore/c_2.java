/*
 * Stand-in for the AMap 3D map SDK's com.autonavi.amap.mapcore.c_2, which no registry serves: the
 * longitude (a) and latitude (b) in degrees that MapProjection.pixelToLatLng returns.
 */
package com.autonavi.amap.mapcore;

public class c_2 {
    public double a;
    public double b;

    public static c_2 a() {
        return new c_2();
    }
}
