/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.a_2 (the map, AMap), which no registry serves
 * here: only the callback and listener types that com.autonavi.amap.mapcore names.
 */
package com.amap.api.maps;

public class a_2 {
    /** camera animation callback */
    public interface a_3 {
    }

    /** long click listener */
    public interface f {
    }

    /** POI click listener */
    public interface l {
    }
}
