/*
 * Stand-in for the AMap 3D map SDK's com.autonavi.amap.mapcore.a.b_2, which no registry serves:
 * the start and end points MapAnimation keeps; MapAnimation only creates them.
 */
package com.autonavi.amap.mapcore.a;

public class b_2 {
}
